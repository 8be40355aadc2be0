/*
 * Stand-in for the Yixin SDK's share request and response: not the real SDK.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public final class SendMessageToYX {
    private SendMessageToYX() {
    }

    public static class Req extends BaseReq {
        public YXMessage message;
        /** 0: a chat, 1: the circle (timeline). */
        public int scene;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putInt("yx.req.send_scene", scene);
            if (message != null) {
                message.toBundle(b);
            }
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            scene = b.getInt("yx.req.send_scene");
            message = new YXMessage();
            message.fromBundle(b);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 1;
        }
    }
}
