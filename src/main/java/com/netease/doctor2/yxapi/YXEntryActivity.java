/*
 * Receives Yixin SDK responses and forwards their outcomes to the game's Social bridge.
 * getIYXGameApi supplies the API instance for the configured app id. onResp handles two response
 * types: for login authorization, the auth code is passed to Social on success; for sharing, the
 * outcome is reported as success or failure. Cancel, refusal and failure show long toasts, and the
 * activity finishes after each response.
 */
package com.netease.doctor2.yxapi;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.netease.doctor2.DoctorTheGame;

import im.yixin.gamesdk.api.BaseYXGameEntryActivity;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.SendAuthToYX;

import tms.social.Social;

public class YXEntryActivity extends BaseYXGameEntryActivity {
    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public YXEntryActivity() {
        super();
    }

    @Override
    protected YXGameApi getIYXGameApi() {
        return YXGameApiFactory.getApiInstance(this,
                "gaYOUR_YIXIN_APP_ID");
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("Yixin.SDK.YXEntryActivity",
                "onResp called: errCode=" + resp.errCode + ",errStr="
                        + resp.errStr + ",transaction=" + resp.transaction);
        new Intent(this, DoctorTheGame.class);
        // 2: auth response
        if (resp.getType() == 2) {
            // The cast relies on type 2 responses being SendAuthToYX.Resp, whose code field is
            // handed to login on success.
            SendAuthToYX.Resp rp = (SendAuthToYX.Resp)resp;
            switch (resp.errCode) {
                case 0:
                    Social._userLogin(rp.code);
                    break;
                case -2:
                    Toast.makeText(YXEntryActivity.this, "用户取消",
                            Toast.LENGTH_LONG).show();
                    break;
                case -4:
                    Toast.makeText(YXEntryActivity.this, "用户拒绝",
                            Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(YXEntryActivity.this, "失败",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        // 1: send (share) response
        }else if (resp.getType() == 1) {
            // Unlike the auth branch, cancellation here only shows a toast, while failure and
            // refusal also pass the error code to Social. Other codes do nothing.
            switch(resp.errCode){
                case 0:
                    Social._postOk();
                    break;
                case -1:
                    Toast.makeText(YXEntryActivity.this, "失败",
                            Toast.LENGTH_LONG).show();
                    Social._postFail(resp.errCode);
                    break;
                case -2:
                    Toast.makeText(YXEntryActivity.this, "用户取消",
                            Toast.LENGTH_LONG).show();
                    break;
                case -4:
                    Toast.makeText(YXEntryActivity.this, "用户拒绝",
                            Toast.LENGTH_LONG).show();
                    Social._postFail(resp.errCode);
                    break;

            }
        }
        YXEntryActivity.this.finish();

    }

}
