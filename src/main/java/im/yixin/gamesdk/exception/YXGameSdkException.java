/*
 * Unchecked exception carrying an integer code and the JSON response that went with it. Both are
 * set only by the constructor and are read back through the getters and toString.
 */
package im.yixin.gamesdk.exception;

import org.json.JSONObject;

public class YXGameSdkException extends RuntimeException {
    private static final long serialVersionUID = 528329912620350082L;
    private int code;
    private JSONObject response;

    public YXGameSdkException(int code, JSONObject response) {
        this.code = code;
        this.response = response;
    }
    
    public int getCode() {
        return code;
    }
    
    public JSONObject getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "YXGameSdkException{" +
               "code=" + code +
               ", response=" + response +
               '}';
    }
}
