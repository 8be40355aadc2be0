/*
 * Stand-in for the Yixin SDK's authorisation request and response: not the real SDK.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public final class SendAuthToYX {
    private SendAuthToYX() {
    }

    public static class Req extends BaseReq {
        public String state;
        public String scope;
        public String redirectUrl;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("_yxapi_auth_state", state);
            b.putString("_yxapi_auth_scope", scope);
            b.putString("_yxapi_auth_redirect_url", redirectUrl);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            state = b.getString("_yxapi_auth_state");
            scope = b.getString("_yxapi_auth_scope");
            redirectUrl = b.getString("_yxapi_auth_redirect_url");
        }
    }

    public static class Resp extends BaseResp {
        /** The authorisation code, set when errCode is 0. */
        public String code;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("_yxapi_auth_code", code);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("_yxapi_auth_code");
        }
    }
}
