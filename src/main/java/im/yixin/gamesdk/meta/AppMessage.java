package im.yixin.gamesdk.meta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app message for the Yixin circle or a game friend; the game API sends it as the JSON text
 * of toJsonString. Fields left null are left out.
 */
public class AppMessage {
    private String title;
    private String desc;
    private String comment;
    private String image;
    private String appextend;   // 游戏自定义数据

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAppextend(String appextend) {
        this.appextend = appextend;
    }

    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("desc", desc);
        json.put("comment", comment);
        json.put("image", image);
        json.put("appextend", appextend);
        return json.toString();
    }
}
