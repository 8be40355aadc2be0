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
        b.putString("_yxmessage_title", title);
        b.putString("_yxmessage_description", description);
        b.putString("_yxmessage_comment", comment);
        b.putByteArray("_yxmessage_thumbdata", thumbData);
        if (messageData instanceof YXWebPageMessageData) {
            b.putString("_yxmessage_webpageurl", ((YXWebPageMessageData) messageData).webPageUrl);
        }
    }

    void fromBundle(Bundle b) {
        title = b.getString("_yxmessage_title");
        description = b.getString("_yxmessage_description");
        comment = b.getString("_yxmessage_comment");
        thumbData = b.getByteArray("_yxmessage_thumbdata");
        if (b.getString("_yxmessage_webpageurl") != null) {
            YXWebPageMessageData web = new YXWebPageMessageData();
            web.webPageUrl = b.getString("_yxmessage_webpageurl");
            messageData = web;
        }
    }
}
