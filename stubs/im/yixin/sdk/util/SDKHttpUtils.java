/*
 * Stand-in for the Yixin SDK's HTTP helper: not the real SDK. Real HTTP(S) calls; the response
 * body is returned for status 200, any other status throws HttpCodeException with the status
 * line and the body.
 */
package im.yixin.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicStatusLine;

public final class SDKHttpUtils {
    private static final SDKHttpUtils INSTANCE = new SDKHttpUtils();

    private SDKHttpUtils() {
    }

    public static SDKHttpUtils getInstance() {
        return INSTANCE;
    }

    public String post(String url, String contentType, HttpEntity entity) throws IOException {
        HttpURLConnection c = open(url);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        OutputStream out = c.getOutputStream();
        try {
            entity.writeTo(out);
        } finally {
            out.close();
        }
        return read(c);
    }

    /** GET with the params added to the URL's query. */
    public String getByParams(String url, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            sep = '&';
        }
        return read(open(sb.toString()));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        try {
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            if (status != HttpURLConnection.HTTP_OK) {
                ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
                entity.setContentType(c.getContentType());
                throw new HttpCodeException(new BasicStatusLine(HttpVersion.HTTP_1_1, status, c.getResponseMessage()), entity);
            }
            return body.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** An HTTP status other than 200, with its status line and body. */
    public static class HttpCodeException extends IOException {
        private static final long serialVersionUID = 1L;
        private final StatusLine statusLine;
        private final HttpEntity httpEntity;

        public HttpCodeException(StatusLine statusLine, HttpEntity httpEntity) {
            super(String.valueOf(statusLine));
            this.statusLine = statusLine;
            this.httpEntity = httpEntity;
        }

        public StatusLine getStatusLine() {
            return statusLine;
        }

        public HttpEntity getHttpEntity() {
            return httpEntity;
        }
    }
}
