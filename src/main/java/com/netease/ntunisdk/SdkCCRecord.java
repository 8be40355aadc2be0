/*
 * Plugs a CC screen-recording service into the SdkBase channel interface. init publishes feature
 * flags and a performance tier, and installs a listener that mirrors float-window visibility into
 * the shared SdkMgr property "CC_WINDOW_STATE". Login needs no network: fixed uid and session
 * values are stored and reported as success. ccStartService registers and starts the service by
 * the numeric APPID, and the pause, stop and resume hooks stop or restart it only while
 * "CC_WINDOW_STATE" is 1.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.listener.FloatWindowStateListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkCCRecord extends SdkBase {
    private static final String TAG = "UniSDK cc_record";

    public SdkCCRecord(Context act) {
        super(act);
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        setPropInt("FEATURE_HAS_CCRECORD", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
        CCRecordManager.setFloatWindowStateListener(new FloatWindowStateListener() {
            @Override
            public void onStateChange(boolean isShowing) {
                UniSdkUtils.i(TAG, "setFloatWindowStateListener onStateChange isShowing: " + isShowing);
                if (isShowing) {
                    SdkMgr.getInst().setPropInt("CC_WINDOW_STATE", 1);
                } else {
                    SdkMgr.getInst().setPropInt("CC_WINDOW_STATE", 0);
                }
            }
        });
        // The raw performance code collapses into three tiers, for example -3 becomes -1, 0 stays
        // 0, and 7 becomes 1.
        int code = CCRecordManager.getCCRecordPerformance(this.myCtx);
        if (code < 0) {
            SdkMgr.getInst().setPropInt("CC_PERFORMANCE", -1);
        } else if (code == 0) {
            SdkMgr.getInst().setPropInt("CC_PERFORMANCE", 0);
        } else {
            SdkMgr.getInst().setPropInt("CC_PERFORMANCE", 1);
        }
        UniSdkUtils.i(TAG, "try cc_record init, performance: " + code);
        // Initialisation reports success whatever performance tier was found.
        initListner.finishInit(0);
    }

    @Override
    protected void gameLoginSuccess() {
        // CC login runs only on the "netease" channel, passing the stored UIN and an empty second
        // argument.
        if ("netease".equals(SdkMgr.getInst().getChannel())) {
            UniSdkUtils.i(TAG, "try cc_record login, uid=" + SdkMgr.getInst().getPropStr("UIN"));
            CCRecordManager.login(this.myCtx, SdkMgr.getInst().getPropStr("UIN"), "");
        }
    }

    @Override
    public void login() {
        // Login stores fixed literal uid and session strings, marks LOGIN_STAT as 1 and reports
        // loginDone(0) with no remote call.
        setPropStr("UIN", "CCRecordUid");
        setPropStr("SESSION", "CCRecordSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // Before login the session reads "not_login" while the uid reads "", so callers must test
        // each value differently.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return getChannelSts();
    }

    public static String getChannelSts() {
        return "cc_record";
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getSDKVersion() {
        return "2.1.0";
    }

    @Override
    public void ccStartService() {
        // The game type defaults to 1 and becomes 8 only for GAME_ENGINE 1 or 2; engine 0 or 3
        // keeps 1.
        int gametype = 1;
        int engtype = getPropInt("GAME_ENGINE", 0);
        if (engtype == 1 || engtype == 2) {
            gametype = 8;
        }
        UniSdkUtils.i(TAG, "try cc_record regist, gametype=" + gametype);
        if (CCRecordManager.regist("", "", gametype)) {
            // APPID must hold a decimal integer, or parseInt throws NumberFormatException before
            // the service starts.
            int gameid = Integer.parseInt(getPropStr("APPID"));
            boolean isShowFPSSetting = getPropInt("CC_SHOW_FPS_SETTING", 0) != 0;
            int defaultfps = getPropInt("CC_DEFAULT_FPS", 0);
            UniSdkUtils.i(TAG, "try cc_record startService, gameId=" + gameid + ", isShowFPSSetting=" + isShowFPSSetting + ", defaultfps=" + defaultfps);
            CCRecordManager.startService(this.myCtx, gameid);
            CCRecordManager.setVideoFPS(this.myCtx, isShowFPSSetting, defaultfps);
            return;
        }
        // A failed registration is only logged, so nothing tells the caller that the service did
        // not start.
        UniSdkUtils.i(TAG, "cc_record regist fail on x86 cpu");
    }

    @Override
    public void ccStopService() {
        UniSdkUtils.i(TAG, "try cc_record stopService");
        CCRecordManager.stopService(this.myCtx);
    }

    @Override
    public void sdkOnResume() {
        if (this.myCtx != null && SdkMgr.getInst().getPropInt("CC_WINDOW_STATE", 0) == 1) {
            UniSdkUtils.i(TAG, "sdkOnResume try startService");
            // The listener is installed again because the pause and stop hooks set it to null.
            CCRecordManager.setFloatWindowStateListener(new FloatWindowStateListener() {
                @Override
                public void onStateChange(boolean isShowing) {
                    UniSdkUtils.i(TAG, "setFloatWindowStateListener onStateChange isShowing: " + isShowing);
                    if (isShowing) {
                        SdkMgr.getInst().setPropInt("CC_WINDOW_STATE", 1);
                    } else {
                        SdkMgr.getInst().setPropInt("CC_WINDOW_STATE", 0);
                    }
                }
            });
            CCRecordManager.startService(this.myCtx, Integer.parseInt(getPropStr("APPID")));
        }
    }

    @Override
    public void sdkOnStop() {
        if (this.myCtx != null && SdkMgr.getInst().getPropInt("CC_WINDOW_STATE", 0) == 1) {
            UniSdkUtils.i(TAG, "sdkOnStop try stopService");
            // The listener is detached before stopping, so the stop cannot report through it and
            // reset "CC_WINDOW_STATE" to 0; that keeps the value at 1 for sdkOnResume to restart
            // the service.
            CCRecordManager.setFloatWindowStateListener(null);
            CCRecordManager.stopService(this.myCtx);
        }
    }

    @Override
    public void sdkOnPause() {
        if (this.myCtx != null && SdkMgr.getInst().getPropInt("CC_WINDOW_STATE", 0) == 1) {
            UniSdkUtils.i(TAG, "sdkOnPause try stopService");
            CCRecordManager.setFloatWindowStateListener(null);
            CCRecordManager.stopService(this.myCtx);
        }
    }

    public boolean isCCRecording() {
        return CCRecordManager.isRecording();
    }

    /**
     * With no context this returns false rather than asking the recorder.
     */
    public boolean isCCRecordMic() {
        if (this.myCtx != null) {
            return CCRecordManager.isRecordMic(this.myCtx);
        }
        return false;
    }
}
