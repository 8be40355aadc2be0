/*
 * Stand-in for the Yixin SDK's API to the Yixin client: not the real SDK.
 */
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
    String getAppId();

    boolean registerApp();

    void unRegisterApp();

    boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler);

    boolean sendRequest(BaseReq req);

    boolean isYXAppInstalled();

    boolean isSupportOauth();

    boolean isSupportCollect();
}
