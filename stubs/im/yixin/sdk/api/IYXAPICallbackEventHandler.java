/*
 * Stand-in for the Yixin SDK's callback interface: not the real SDK. Receives what
 * IYXAPI.handleIntent reads from an intent the Yixin client sent back.
 */
package im.yixin.sdk.api;

public interface IYXAPICallbackEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
