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
            b.putString("yx.req.auth_state", state);
            b.putString("yx.req.auth_scope", scope);
            b.putString("yx.req.auth_redirect_url", redirectUrl);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            state = b.getString("yx.req.auth_state");
            scope = b.getString("yx.req.auth_scope");
            redirectUrl = b.getString("yx.req.auth_redirect_url");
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
            b.putString("yx.req.auth_code", code);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("yx.req.auth_code");
        }
    }
}
