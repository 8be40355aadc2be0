/*
 * Wraps one shared Apache HttpClient and a disk LRU cache to fetch text over HTTP with conditional
 * GETs. getHttpClient builds the pooled client once, adding gzip request and response handling, a
 * retry rule and a keep-alive rule, and initCache opens the cache in the app's cache directory.
 * getforCache then hashes the URL with MD5 into a cache key and sends If-Modified-Since from any
 * cached entry. It returns the cached body on a 304, or the fresh body on a 200, which it stores
 * together with its Last-Modified value. Both static fields must be set up before fetching, since
 * the fetch path reads them directly.
 */
package com.netease.util.net;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.netease.util.cache.base.DiskLruCache;
import com.netease.util.string.Charsets;
import com.netease.util.string.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NeteaseHttpClient {
	private NeteaseHttpClient(){
	}
	/**
	 * Logs each header as "name:value" at info level; a null array logs nothing.
	 */
	public static void printHeader(Header[] headers)
	{
		if(null!=headers)
		{
			int i=0;
			for(;i<headers.length;i++)
			{
				Header one=headers[i];
				print(one.getName()+":"+one.getValue());
			}
		}
	}
	private static void print(String s)
	{
		Log.i(TAG, s);
	}
	/**
	 * Read by the retry handler, so a failed request is retried at most once.
	 */
	private static final int retryCount=1;
	/**
	 * Milliseconds, passed to ConnManagerParams.setTimeout, so it bounds the wait for a pooled
	 * connection.
	 */
	private static final long connection_timeout = 30000;
	/**
	 * Maximum cache size in bytes, which is 10 MiB.
	 */
	private static final long httpCacheSize = 10 * 1024 * 1024;
	private static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	private static final String LAST_MODIFIED = "Last-Modified";
	/**
	 * Slot indexes used when writing an entry: slot 0 holds the Last-Modified text and slot 1
	 * holds the body.
	 */
	private static final int ENTRY_METADATA = 0;
	private static final int ENTRY_BODY = 1;
	/**
	 * Read-side names for the same two slots as ENTRY_METADATA and ENTRY_BODY; the two pairs must
	 * stay equal, or reads will return the wrong value.
	 */
	private static final int INT_MODIFIED_SINCE = 0;
	private static final int INT_ENTRY = 1;
	/**
	 * 磁盘缓存的版本号。
	 */
	private static final int VERSION = 201202;

	/**
	 * 每个缓存条目包含的值个数：修改时间和内容。
	 */
	private static final int ENTRY_COUNT = 2;
	/**
	 * Shared by every method here; it stays null until initCache succeeds.
	 */
	private static DiskLruCache cache = null;
	/**
	 * Deletes the entry under url's MD5 key and flushes the cache; any failure, including a cache
	 * that could not be opened, is only printed.
	 */
	public static void removeCache(Context mContext,String url)
	{
		try {
			DiskLruCache cache=getCache(mContext);
			String key=getkeyByURI(url);
			cache.remove(key);
			cache.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the cache if needed and returns it, which may be null if opening failed.
	 */
	public static DiskLruCache getCache(Context mContext)
	{
		initCache(mContext);
		return cache;
	}
	/**
	 * Opens the cache on first use and reopens it after it has been closed. An IOException is
	 * printed and leaves the field as it was.
	 */
	public static void initCache(Context mContext)
	{
		try {
			if(cache==null)
			{
				cache=DiskLruCache.open(mContext.getCacheDir(), VERSION, ENTRY_COUNT, httpCacheSize);
			}

			if(cache.isClosed())
			{
				cache=DiskLruCache.open(mContext.getCacheDir(), VERSION, ENTRY_COUNT, httpCacheSize);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Pool limits handed to the connection manager on the first getHttpClient call only.
	 */
	private static int maxTotalConnections = 10;
	private static int maxPerRouter = 20;

	private static String TAG = "NeteaseHttpClient";
	private static DefaultHttpClient httpclient = null;
	private static AndroidHttpClient imghttpclient=null;
	/**
	 * Lazily creates one AndroidHttpClient and shares it; synchronized so that concurrent first
	 * calls create only one instance.
	 */
	public static synchronized AndroidHttpClient getImghttpclient()
	{
		if(imghttpclient==null)
		{
			imghttpclient=AndroidHttpClient.newInstance("");
		}
		return imghttpclient;
	}
	/**
	 * The first call builds the client from httpParams. Later calls only swap in the new params,
	 * so the scheme registry and pool limits set on the first call stay in place. Every call
	 * clears the cookie store, so cookies do not carry over from one call to the next.
	 */
	public synchronized static DefaultHttpClient getHttpClient(
			HttpParams httpParams) {
		if (httpclient == null) {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));
			ConnManagerParams.setTimeout(httpParams, connection_timeout);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(maxPerRouter);
			ConnManagerParams
					.setMaxConnectionsPerRoute(httpParams, connPerRoute);
			ConnManagerParams.setMaxTotalConnections(httpParams,
					maxTotalConnections);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					httpParams, schReg);
			httpclient = new DefaultHttpClient(conMgr, httpParams);
			// Asks for gzip unless the caller has already set an Accept-Encoding.
			httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(final HttpRequest request,
						final HttpContext context) throws HttpException,
						IOException {
					if (!request.containsHeader("Accept-Encoding")) {
						request.addHeader("Accept-Encoding", "gzip");
					}
				}
			});
			// Wraps the entity so that reads are gunzipped whenever Content-Encoding lists gzip;
			// returning on the first match keeps the entity from being wrapped twice.
			httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(final HttpResponse response,
						final HttpContext context) throws HttpException,
						IOException {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						Header ceheader = entity.getContentEncoding();
						if (ceheader != null) {
							HeaderElement[] codecs = ceheader.getElements();
							for (int i = 0; i < codecs.length; i++) {
								if (codecs[i].getName().equalsIgnoreCase(
										"gzip")) {
									response.setEntity(new GzipDecompressingEntity(
											response.getEntity()));
									return;
								}
							}
						}
					}
				}
			});
			// executionCount counts the attempts made so far. After the first failure it is 1,
			// which is not above retryCount, so a timeout or a missing response is retried; after
			// the second failure it is 2 and retrying stops. Other IOExceptions are retried only
			// for requests without a body, such as GET.
			HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {
				public boolean retryRequest(IOException exception,
						int executionCount, HttpContext context) {
					boolean rtn=false;
					if (executionCount > retryCount) {
						rtn=false;
					} else if (exception instanceof NoHttpResponseException
							|| exception instanceof SocketTimeoutException
							|| exception instanceof ConnectTimeoutException) {
						rtn=true;
					} else {
						HttpRequest request = (HttpRequest) context
								.getAttribute(ExecutionContext.HTTP_REQUEST);
						boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
						rtn=idempotent;
					}
					return rtn;
				}
			};
			httpclient.setHttpRequestRetryHandler(myRetryHandler);
			// 连接保持时间：优先使用响应头Keep-Alive中的timeout，默认20秒
			httpclient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
				public long getKeepAliveDuration(final HttpResponse response,
						final HttpContext context) {

					// For "Keep-Alive: timeout=5" this returns 5000. A value that fails to parse
					// falls back to 20000, and only the first timeout element is used.
					long rtn = 20000;
					HeaderElementIterator it = new BasicHeaderElementIterator(
							response.headerIterator(HTTP.CONN_KEEP_ALIVE));
					while (it.hasNext()) {
						HeaderElement he = (HeaderElement) it.next();
						String param = he.getName();
						String value = he.getValue();
						if (value != null && param.equalsIgnoreCase("timeout")) {
							try {
								rtn=Long.parseLong(value) * 1000;
							} catch (Exception ignore) {
								rtn=20000;
							}
							break;
						}
					}
					return rtn;
				}
			});
		} else {
			httpclient.setParams(httpParams);
		}

		CookieStore cs = httpclient.getCookieStore();
		if (cs != null) {
			cs.clear();
		}
		return httpclient;
	}
	/**
	 * Does not shut the client down: it closes pooled connections that have expired or sat idle
	 * for over 20 seconds, and the client stays usable afterwards.
	 */
	public static void releaseNeteaseHttpClient()
	{
		if(httpclient!=null)
		{
			ClientConnectionManager conmanager=httpclient.getConnectionManager();
			if(conmanager!=null)
			{
				conmanager.closeExpiredConnections();
				conmanager.closeIdleConnections(20, TimeUnit.SECONDS);
			}
		}
	}
	/**
	 * Decompresses on read; each getContent call builds a new GZIPInputStream over the wrapped
	 * stream.
	 */
	public static class GzipDecompressingEntity extends HttpEntityWrapper {
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		/**
		 * The wrapped length counts compressed bytes, so the unknown decompressed length is
		 * reported as -1.
		 */
		@Override
		public long getContentLength() {
			return -1;
		}

	}
	
	/**
	 * Returns null for a null request; otherwise it fetches through the conditional-GET path.
	 */
	public static String getforCache(HttpGet request){
		String rest=null;
		if(request!=null){
			rest=handlerStatusCode(request);
		}
		return rest;
	}
	/**
	 * Returns the MD5 key for urlstr, or urlstr itself if hashing throws.
	 */
	public static String getkeyByURI(String urlstr)
	{
		String rtn = urlstr;
        try {
        	urlstr=uriToKey(rtn);        	
        	rtn=urlstr;
        }catch(Exception e){
        	
        }
        return rtn;
	}
	/**
	 * 对状态码进行处理，从缓存或者网络返回正确的数据
	 * @param request
	 * @return 网络或者缓存获得的数据
	 */
	private static String handlerStatusCode(HttpGet request)
	{
		String rtn=null;
		DiskLruCache.Snapshot snapshot=null;
		try {
			// Relies on initCache and getHttpClient having run first. If cache or httpclient is
			// still null, the exception is caught below and null is returned.
			String uri=request.getURI().toString();	                 
			String key=uriToKey(uri);
			snapshot = cache.get(key);
			String ims = null;
			// A cached entry makes the request conditional, using its stored Last-Modified value.
			if (snapshot != null) {
				ims = snapshot.getString(INT_MODIFIED_SINCE);
				if (ims != null) {//参数检测和处理
					request.setHeader(IF_MODIFIED_SINCE, ims);
				}
			}
			
			
			HttpResponse httpResponse=httpclient.execute(request);
			switch (httpResponse.getStatusLine().getStatusCode()) {
			// On 304 the cached body is returned. Without a snapshot there is nothing to serve, so
			// the key is removed and null is returned.
			case HttpStatus.SC_NOT_MODIFIED:
	            if(snapshot!=null){
	                rtn = snapshot.getString(INT_ENTRY);
	            }else{
	            	cache.remove(key);
	            	cache.flush();
	            }
	            break;
	        case HttpStatus.SC_OK:
	            HttpEntity entity = httpResponse.getEntity(); 
	            if (entity != null){
	                // The body is always decoded as UTF-8, whatever charset the response declares.
	                rtn = EntityUtils.toString(entity,"UTF-8");
	                DiskLruCache.Editor editor=null;
	                try {
	                	// An entry is kept only when the response has Last-Modified and a
	                	// non-empty body, because that value becomes the next If-Modified-Since;
	                	// otherwise the key is removed. A null editor skips the write.
	                	editor=cache.edit(key);
		                Header lastheader=httpResponse.getLastHeader(LAST_MODIFIED);
		                if(lastheader==null)
		                {
		                	cache.remove(key);
		                }
		                else if(rtn==null || "".equalsIgnoreCase(rtn))
		                {
		                	cache.remove(key);
		                }
		                else
		                {
		                	if(editor!=null)
		                	{
		                		editor.set(ENTRY_METADATA, lastheader.getValue());
				                editor.set(ENTRY_BODY, rtn);
				                editor.commit();
		                	}
		                }
		                cache.flush();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(editor!=null)
						{
							// Discards the edit if it was not committed, for example when the key
							// was removed or the write threw.
							editor.abortUnlessCommitted();
						}
					}
	            }
	            break;
	        default:
	            // An error body is read to its end so the connection goes back to the pool.
	            if(httpResponse.getEntity()!=null)
	            {
	            	httpResponse.getEntity().consumeContent();
	            }
	            break;
	        }

		} catch (ClientProtocolException e) {
			// Every failure, from the network or from the cache, yields null, so callers see a
			// single failure value.
			rtn=null;
		} catch (IOException e) {
			rtn=null;
		} catch(Exception e)
		{
			rtn=null;
		}
		finally
		{
			if(snapshot!=null)
			{
				// Releases the snapshot on every path, including after an exception.
				snapshot.close();
			}
			
		}
		return rtn;
                
	}
	
    /**
     * Hashes the UTF-8 bytes of uri with MD5 and hex-encodes the digest, which gives a
     * fixed-length key whatever characters the URL holds. MD5 is required on every Java platform,
     * so the missing-algorithm case is treated as impossible.
     */
    private static String uriToKey(String uri) 
	{
		MessageDigest messageDigest;
		try 
		{
			messageDigest = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			throw new AssertionError(e);
		}
		return Strings.bytesToHexString(messageDigest.digest(Strings.getBytes(uri, Charsets.UTF_8)),false);
	}
}
