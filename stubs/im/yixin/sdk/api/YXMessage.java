/*
 * Stand-in for the Yixin SDK's shared message: not the real SDK.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXMessage {
    /** What the message carries; YXWebPageMessageData is the one kind used. */
    public interface YXMessageData {
    }

    public YXMessageData messageData;
    public String title;
    public String description;
    public String comment;
    public byte[] thumbData;

    void toBundle(Bundle b) {
        b.putString("yx.msg.title", title);
        b.putString("yx.msg.description", description);
        b.putString("yx.msg.comment", comment);
        b.putByteArray("yx.msg.thumbdata", thumbData);
        if (messageData instanceof YXWebPageMessageData) {
            b.putString("yx.msg.webpageurl", ((YXWebPageMessageData) messageData).webPageUrl);
        }
    }

    void fromBundle(Bundle b) {
        title = b.getString("yx.msg.title");
        description = b.getString("yx.msg.description");
        comment = b.getString("yx.msg.comment");
        thumbData = b.getByteArray("yx.msg.thumbdata");
        if (b.getString("yx.msg.webpageurl") != null) {
            YXWebPageMessageData web = new YXWebPageMessageData();
            web.webPageUrl = b.getString("yx.msg.webpageurl");
            messageData = web;
        }
    }
}
