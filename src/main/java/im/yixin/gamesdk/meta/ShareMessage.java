package im.yixin.gamesdk.meta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link shared to a friend or the Yixin circle; the game API sends it as the JSON text of
 * toJsonString. Fields left null are left out.
 */
public class ShareMessage {
    public String title;
    public String desc;
    public String url;
    public String image;

    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("desc", desc);
        json.put("url", url);
        json.put("image", image);
        return json.toString();
    }
}
