package com.netease.util.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.List;

public class HttpUtils {

    private static final int TIME_OUT = 20000;

    /**
     * POSTs the params as a UTF-8 form; the body of a 200 answer, else null.
     */
    public static String postHttpUTFStr(Context context, String url, List<NameValuePair> params) {
        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
            client = new DefaultHttpClient(httpParams);
            NetUtils.setHttpClientHostProxy(client, context);
            HttpPost post = new HttpPost(url);
            if (params != null) {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    && response.getEntity() != null) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
