/*
 * Stand-in for the Yixin SDK's API factory: not the real SDK. The Yixin client counts as installed
 * when its package is; registration goes to it as a broadcast and requests as an activity intent,
 * both carrying the YXMessageProtocol extras. handleIntent reads a request or response that the
 * client sent back in an intent's extras.
 */
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import im.yixin.sdk.channel.YXMessageProtocol;

public final class YXAPIFactory {
    public static final String CLIENT_PACKAGE = "im.yixin";
    public static final String ACTION_REGISTER = "im.yixin.sdk.REGISTER_APP";
    public static final String ACTION_UNREGISTER = "im.yixin.sdk.UNREGISTER_APP";
    public static final String ACTION_REQUEST = "im.yixin.sdk.REQUEST";

    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static class Api implements IYXAPI {
        private final Context context;
        private final String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public boolean registerApp() {
            return toClient(ACTION_REGISTER);
        }

        public void unRegisterApp() {
            toClient(ACTION_UNREGISTER);
        }

        private boolean toClient(String action) {
            if (!isYXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(action).setPackage(CLIENT_PACKAGE);
            YXMessageProtocol.put(intent, appId, action, context.getPackageName());
            context.sendBroadcast(intent);
            return true;
        }

        public boolean sendRequest(BaseReq req) {
            if (req == null || !isYXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent(ACTION_REQUEST).setPackage(CLIENT_PACKAGE).putExtras(extras);
            YXMessageProtocol.put(intent, appId, ACTION_REQUEST, context.getPackageName());
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || handler == null) {
                return false;
            }
            int type = b.getInt(BaseReq.TYPE);
            if ("resp".equals(b.getString(BaseReq.KIND))) {
                BaseResp resp = type == 2 ? new SendAuthToYX.Resp() : type == 1 ? new SendMessageToYX.Resp() : null;
                if (resp == null) {
                    return false;
                }
                resp.fromBundle(b);
                handler.onResp(resp);
                return true;
            }
            if ("req".equals(b.getString(BaseReq.KIND))) {
                BaseReq req = type == 2 ? new SendAuthToYX.Req() : type == 1 ? new SendMessageToYX.Req() : null;
                if (req == null) {
                    return false;
                }
                req.fromBundle(b);
                handler.onReq(req);
                return true;
            }
            return false;
        }

        public boolean isYXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public boolean isSupportOauth() {
            return isYXAppInstalled();
        }

        public boolean isSupportCollect() {
            return isYXAppInstalled();
        }
    }
}
