/*
 * Bridges Java-side login, social, sharing, download and payment events into native code. Most
 * underscore methods do not call native code right away. Instead, each wraps its native call and
 * arguments in a Runnable and appends it to the shared _resume_cmds list, and handleResumes later
 * hands that list, in FIFO order, to DoctorTheGame.runOnGLThread. A smaller set of getters and
 * setters calls native code directly on the caller's thread and returns its result. Nothing queued
 * reaches native code until handleResumes is called.
 */
package tms.social;

import android.content.pm.PackageManager;
import android.util.Log;

import com.netease.doctor2.DoctorTheGame;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

import tms.social.yixin.Friend;

public class Social {
    /**
     * Synchronous: returns what native code gives, on the calling thread, without queuing.
     */
    public static String _getGameUrl() {
        return getGameUrl();
    }

    private static native String getGameUrl();

    // ======================================================================================================================
    public static void _unisdkLoginSuccessed(final String uid, final String session, final String deviceId, final String platform, final String channel, final String appChannel) {
        // Queued, not run. The native call happens only when handleResumes next drains
        // _resume_cmds, and every method below that adds to _resume_cmds follows the same pattern.
        _resume_cmds.add( new Runnable() {
            public void run() {
                unisdkLoginSuccessed(uid, session, deviceId, platform, channel, appChannel);
            }
        });
    }
    private native static void unisdkLoginSuccessed(String uid, String session, String deviceId, String platform, String channel, String appChannel);

    public static void _unisdkLoginFailed(final int code) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                unisdkLoginFailed(code);
            }
        });
    }
    private native static void unisdkLoginFailed(int code);


    public static void _unisdkLoginCancel() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                unisdkLoginCancel();
            }
        });
    }
    private native static void unisdkLoginCancel();

    public static void _userLogin(final String yixinCode) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                userLogin(yixinCode);
            }
        });
    }

    private native static void userLogin(String yixinCode);

    public static void _userLogout() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                userLogout();
            }
        });
    }

    private native static void userLogout();

    /**
     * The Runnable captures the array reference, so changes the caller makes to uid before the
     * queue is drained are seen by native code.
     */
    public static void _userList(final long[] uid) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                userList(uid);
            }
        });
    }

    private native static void userList(long[] uid);

    public static void _initMyself(final String uid, final String name, final String iconURL) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                initMyself(uid, name, iconURL);
            }
        });
    }

    private native static void initMyself(String uid, String name, String iconURL);

    /**
     * As with uid, friendArray is shared with the queued call through its reference rather than
     * copied.
     */
    public static void _initFriendList(final Friend[] friendArray) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                initFriendList(friendArray);
            }
        });
    }

    private native static void initFriendList(Friend[] friendArray);

    public static void _initInvitedFriendList(final Friend[] friendArray, final int page, final int totalPage) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                initInvitedFriendList(friendArray, page, totalPage);
            }
        });
    }

    private native static void initInvitedFriendList(Friend[] friendArray, int page, int totalPage);

    /**
     * uid is a long here, while _initMyself takes a String uid; each is passed to native code as
     * given.
     */
    public static void _userInfo(final long uid, final String name, final String icon) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                userInfo(uid, name, icon);
            }
        });
    }
    private native static void userInfo(long uid, String name, String icon);

	public static void _postOk() {
		_resume_cmds.add( new Runnable() {
			public void run() {
				postOk();
			}
		});
	}

    private native static void postOk();

	public static void _postFail(final int errCode) {
		_resume_cmds.add( new Runnable() {
			public void run() {
				postFail(errCode);
			}
		});
	}
    private native static void postFail(int errCode);

	public static void _postRankRiseOk() {
		_resume_cmds.add( new Runnable() {
			public void run() {
				postRankRiseOk();
			}
		});
	}
    private native static void postRankRiseOk();

	public static void _postRankRiseFail() {
		_resume_cmds.add( new Runnable() {
			public void run() {
				postRankRiseFail();
			}
		});
	}

	private native static void postRankRiseFail();

    public static void _postRankRiseTellOk() {
		_resume_cmds.add( new Runnable() {
			public void run() {
				postRankRiseTellOk();
			}
		});
	}
	
	private native static void postRankRiseTellOk();

    public static void _postRankRiseTellFail() {
		_resume_cmds.add( new Runnable() {
			public void run() {
				postRankRiseTellFail();
			}
		});
	}
	
	private native static void postRankRiseTellFail();

    public static void _wechatOk() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                wechatOk();
            }
        });
    }
    private native static void wechatOk();

    public static void _wechatFail(final int errCode) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                wechatFail(errCode);
            }
        });
    }
    private native static void wechatFail(int errCode);


    public static void _wechatCancel() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                wechatCancel();
            }
        });
    }
    private native static void wechatCancel();

    /**
     * Called directly rather than queued, like the other getters below, so native code runs on the
     * caller's thread. DataEase reads this value while initialising a static field.
     */
    public static boolean _isDebug() {
        return isDebug();
    }
    private native static boolean isDebug();

    public static String _getChannel() {
        return getChannel();
    }
    private native static String getChannel();

    public static String _getLoginType() {
        return getLoginType();
    }
    private native static String getLoginType();

	/**
	 * Unlike most setters here, device info goes straight to native code on the calling thread,
	 * PackageManager object included.
	 */
	public static void _setAndroidInfo(String versionName, String versionCode, String androidId,
	                                   PackageManager pm, String uuid, int deviceWidth, int deviceHeight,
	                                   String osName, String osVer, String mac, String appChannel, String model,
	                                   String cpuName, int cpuCores, int cpuFreq, String network, String deviceToken) {
		setAndroidInfo(versionName, versionCode, androidId, pm, uuid, deviceWidth,
				deviceHeight, osName, osVer, mac, appChannel, model, cpuName, cpuCores, cpuFreq, network, deviceToken);
	}
	private native static void setAndroidInfo(String versionName, String versionCode, String androidId,
	                               			 PackageManager pm, String uuid, int deviceWidth, int deviceHeight,
	                              			 String osName, String osVer, String mac, String appChannel, String model,
	                              			 String cpuName, int cpuCores, int cpuFreq, String network, String deviceToken);

    /**
     * The GPU name goes through the queue, so it can reach native code after device info passed to
     * _setAndroidInfo even when this is called first.
     */
    public static void _setAndroidGpuName(final String gpuName) {
		_resume_cmds.add( new Runnable() {
			public void run() {
				setAndroidGpuName(gpuName);
			}
        });
    }
    private native static void setAndroidGpuName(String gpuName);

    // ==================================================================================================================================
    // android的下载部分
    public static String[] _getHostAndPort() {
        // Synchronous; the returned array's length and layout come from native code.
        return getHostAndPort();
    }
    private native static String [] getHostAndPort();


    // ==================================================================================================================================
    // 从java调用c++的方法

    public static void _downloadUpdate(final int size, final int total) {
        // size and total are captured by value, and progress updates reach native code in the
        // order they were posted.
        _resume_cmds.add( new Runnable() {
            public void run() {
                downloadUpdate(size, total);
            }
        });
    }
    private native static void downloadUpdate(int size, int total);

    public static void _downloadUnzip() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                downloadUnzip();
            }
        });
    }
    private native static void downloadUnzip();

    public static void _downloadFinished() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                downloadFinished();
            }
        });
    }
    private native static void downloadFinished();

    public static void _downloadShow() {
        _resume_cmds.add( new Runnable() {
            public void run() {
                downloadShow();
            }
        });
    }
    private native static void downloadShow();

    public static String[] _getDownloadInfo() {
        return getDownloadInfo();
    }
    private native static String [] getDownloadInfo();

    public static void _showComment(final String key) {
        _resume_cmds.add( new Runnable() {
            public void run() {
                showComment(key);
            }
        });
    }
    private native static void showComment(String key);

    public static void _scheduleLoginFailed() {
        // 这里保存到了需要在GL线程上调用的函数列表中

        _resume_cmds.add( new Runnable() {
            public void run() {
                scheduleLoginFailed();
            }
        });
    }
    private native static void scheduleLoginFailed();

    public static String _getText(String key) {
        return getText(key);
    }
    private native static String  getText(String key);


    private native static void setPushMsgVersion(int ver);
    /**
     * Set and read directly on the calling thread, with no queuing.
     */
    public static void _setPushMsgVersion(int ver) {
    	setPushMsgVersion(ver);
    }

    private native static int getPushMsgVersion() ;

    public static int _getPushMsgVersion() {
    	return getPushMsgVersion();
    }

    private native static String getRMBItems();
    public static String _getRMBItems() {
    	// Prints the native string to standard output with no newline, then returns it unchanged.
    	String temp= getRMBItems();
    	System.out.print(temp);
    	return temp;
    }

    /**
     * Reports a payment result to native code immediately, passing along the UIN property read
     * from SdkMgr.
     */
    public static void _payFinish(boolean isSuccess,String orderNum,String productId) {
    	try {
            SdkMgr.getInst().getPropStr("USER_ID");
            SdkMgr.getInst().getPropStr("UDID");
            SdkMgr.getInst().getPropStr("UIN");
            payFinish(isSuccess,orderNum,productId,SdkMgr.getInst().getPropStr("UIN"));
    	} catch (Exception e) {
    		// Any exception from SdkMgr or from the native call is logged and swallowed. The
    		// caller gets no failure signal, and payFinish may not have run.
    		Log.e("uniSdk", String.format("pay error %s", e));
    	}

    }

    private native static void payFinish(boolean isSuccess,String orderNum,String productId,String uin);

    /**
     * FIFO queue of pending native calls, filled by the underscore methods and emptied only by
     * handleResumes.
     */
    private final static List<Runnable> _resume_cmds = new ArrayList<Runnable>();

    /**
     * Hands every queued call to the GL thread in the order it was added; queued callbacks never
     * reach native code unless this is called.
     */
    public static void handleResumes() {
        DoctorTheGame app = DoctorTheGame.getApp();
        // The count is read once, so Runnables added while the loop runs stay queued for the next
        // call. For example, 3 queued plus 1 added mid-loop leaves 1 behind.
        int count = _resume_cmds.size();
        for( int i = 0; i < count; ++i ) {
            // Removing index 0 keeps FIFO order and empties the list as it goes, so each Runnable
            // is handed off only once.
            Runnable r = _resume_cmds.remove(0);
            app.runOnGLThread(r);
        }
    }
}
