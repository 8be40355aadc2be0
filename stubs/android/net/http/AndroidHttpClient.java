/*
 * Stand-in for Android's android.net.http.AndroidHttpClient (gone from the platform, in no served
 * package): not the real class. Only newInstance is called; it is a plain Apache HttpClient with
 * the given user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }
}
