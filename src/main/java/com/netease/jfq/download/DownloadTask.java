/*
 * Runs one download described by a Bundle on its own thread and reports each state change to the
 * DownloadManager task handler. The constructor works out the target path and display name.
 * prepareDownload posts a zero progress update, and startDownload runs run() on a new thread.
 * run() either hands the work to a custom download task through the handler, or performs an HTTP
 * GET and streams the body into a file or a FileDiskLruCache entry. Every status goes through
 * sendMessage, which stops posting once mCancelled is set; cancel() and the end of run() both set
 * it.
 */
package com.netease.jfq.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.util.SystemUtils;
import com.netease.util.cache.FileDiskLruCache;
import com.netease.util.cache.base.DiskLruCache;
import com.netease.util.net.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载任务
 *
 */
public class DownloadTask implements Runnable{

    /**
     * Used as the Handler message code for everything this task posts, so removeMessages(mId)
     * clears pending messages posted under this id.
     */
    final int mId;
    // app context
    private Context mContext;
    private DownloadManager mDownloadManager;
    // 下载地址
    final String mUrl;
    /**
     * Creation time in milliseconds since the epoch.
     */
    final long mWhen;
    final String mShowName;
    /**
     * A value starting with "/" is written as a real file; any other value is used as a key into
     * FileDiskLruCache. It is empty if the Bundle gave no usable saveFile.
     */
    final String mSaveFile;
    final String mUrlDealerClass;
    final String mDealerClass;
    final DownloadManager.DownloadNotificationDealer mNotificationDealer;
    final Bundle mDown;

    DownloadManager.DownloadMsg mLastDownloadMsg;

    /**
     * Guarded by this object's monitor. Once true, sendMessage posts nothing and the read loop in
     * download() stops.
     */
    private transient boolean mCancelled;

    // http超时时间
    private static final int TIME_OUT = 60000;
    /**
     * Read buffer size, 8 KB per read from the HTTP stream.
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    // 设置客户机标
    public static final String USER_AGENT = "NTES Android";
    // 启动自定义下载任务消息
    private static final int DOWNLOAD_MSG_START_CUSTOMTASK = 0x0f000001;

    /**
     *
     * [构造方法]
     *
     * @param down  url,saveFile
     */
    DownloadTask(Bundle down, Context context, DownloadManager dm, int id) {
        mContext = context.getApplicationContext();
        mId = id;
        mDown = down;
        mDownloadManager = dm;
        mUrl = mDown.getString("url");
        mWhen = System.currentTimeMillis();

        String saveFile = null;
        String showName = null;
        // Bundle.getString returns null for a missing key, so endsWith throws and the catch leaves
        // both the path and the name empty.
        try {
            saveFile = down.getString("saveFile");
            // 如果保存路径为目录，则从自动URL中提取文件名
            if (saveFile.endsWith("/")) {
                int i = mUrl.lastIndexOf("/");
                if (i != -1) {
                    saveFile += mUrl.substring(i + 1, mUrl.length());
                }
            }
            showName = saveFile.substring(saveFile.lastIndexOf("/") + 1, saveFile.length());
        } catch (Exception e) {
            showName = "";
            saveFile = "";
        }

        // A notification title from the Bundle overrides the file name as the display name.
        String notification_title = down.getString("notification_title");
        if (TextUtils.isEmpty(notification_title)) {
            notification_title = showName;
        }
        mShowName = notification_title;
        mSaveFile = saveFile;
        mUrlDealerClass = down.getString("url_dealer");
        mDealerClass = down.getString("file_dealer");
        mNotificationDealer = DownloadManager.getDownloadNotificationDealer(context, down.getString("notification_dealer"));
    }

    /**
     * 准备开启下载任务
     */
    public synchronized void prepareDownload() {
        // Sends a zero progress update so a listener can show 0 before the worker thread starts.
        if (!mCancelled) {
            // 下载开始照样发送进度为0
            DownloadManager.DownloadProgressData wd = new DownloadManager.DownloadProgressData();
            wd.totolSize = 0;
            wd.downloadSize = 0;
            sendMessage(DownloadManager.DOWNLOAD_PROGRESS, wd);
        }
    }

    /**
     * 开启下载任务
     */
    public synchronized void startDownload() {
        if (!mCancelled) {
            new Thread(this).start();
        }
    }

    /**
     * 取消下载
     */
    public synchronized void cancel() {
        // DOWNLOAD_CANCEL is sent before the flag is set, because sendMessage drops everything
        // once mCancelled is true.
        if (!mCancelled) {
            sendMessage(DownloadManager.DOWNLOAD_CANCEL, null);
            mCancelled = true;
        }
    }

    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Lets a caller holding a possibly null task post a message without its own null check.
     */
    public static void sendMessage(DownloadTask task, int what, Object obj) {
        if (task != null) {
            task.sendMessage(what, obj);
        }
    }

    private synchronized void sendMessage(int what, Object obj) {
        if (!isCancelled()) {
            Handler handler = mDownloadManager.getTaskHandler();

            // Drops any message from this task that the handler has not yet handled, so only the
            // newest status is pending.
            handler.removeMessages(mId);

            // 发送消息
            DownloadManager.DownloadMsg msg = new DownloadManager.DownloadMsg(mDownloadManager);
            msg.what = what;
            msg.task = this;
            msg.obj = obj;
            Message m = handler.obtainMessage(mId);
            m.obj = msg;
            handler.sendMessage(m);
        }
    }

    /**
     * Runs on the handler side for messages this task posted. Only the custom-task start code is
     * handled; any other code is ignored.
     */
    void handleDownloadMsg(DownloadManager.DownloadMsg m) {
        switch (m.what) {
            case DOWNLOAD_MSG_START_CUSTOMTASK: {
                // 启动自定义下载
                DownloadManager.CustomDownloadTask customTask = (DownloadManager.CustomDownloadTask) m.obj;
                // If the custom task is null, this task cancels itself.
                if (customTask == null) {
                    // 致命错误：命中自定义下载后无法初始化
                    sendMessage(DownloadManager.DOWNLOAD_CANCEL, null);
                } else {
                    // 启动自定义下载任务
                    customTask.mContext = mContext;
                    customTask.mTask = this;
                    customTask.onStart();
                }
            }
            break;
        }
    }

    /**
     *
     * [下载操作]
     *
     */
    @Override
    public void run() {
        // 自定义下载处理
        String clazz = DownloadManager.CustomDownloadTask.getCustomDownloadTaskClassName(mUrl);
        // The URL decides whether a custom download class applies. If an instance is created,
        // control passes to it through the handler, and run() returns without setting mCancelled,
        // so the custom task can still post messages.
        if (!TextUtils.isEmpty(clazz)) {
            DownloadManager.CustomDownloadTask customDownloadTask = DownloadManager.getCustomDownloadTask(mContext, clazz);
            if (customDownloadTask != null) {
                sendMessage(DOWNLOAD_MSG_START_CUSTOMTASK, customDownloadTask);
                return;
            }
        }

        // 标准的http下载
        try {
            download();
        } catch (Exception e) {
            // Catches failures that escape download() itself.
            sendMessage(DownloadManager.DOWNLOAD_FAILED, null);
        }
        // Marks the task finished, so a later cancel() or sendMessage posts nothing.
        synchronized (this) {
            mCancelled = true;
        }
    }

    /**
     * Returns true only after DOWNLOAD_SUCCESS is sent. Every exit path posts at most one final
     * status of its own, though the exception path posts two.
     */
    private boolean download() {
        boolean sdcard_error = false;
        boolean download_error = false;

        String url = mUrl;
        String saveFile = mSaveFile;
        String dealerClass = mDealerClass;
        String urlDealerClass = mUrlDealerClass;
        // A saveFile under this directory needs mounted external storage. If storage is not
        // mounted, no request is made and the method ends with DOWNLOAD_NOSDCARD.
        String sdDir = Environment.getExternalStorageDirectory().toString();

        //如果有储存到sdcard的请求，并且sdcard没有挂载，给出提示
        if (!TextUtils.isEmpty(saveFile) && saveFile.startsWith(sdDir) && !SystemUtils.isSDCardMounted()) {
            sdcard_error = true;
        } else {
            //检测URL修正
            DownloadManager.DownloadUrlDealer urlDealer = DownloadManager.getDownloadUrlDealer(mContext, urlDealerClass);
            // An optional URL dealer may rewrite the URL. An empty result counts as a download
            // failure.
            if (urlDealer != null) {
                url = urlDealer.deal(mContext, url);
            }
            if (TextUtils.isEmpty((url)))
                download_error = true;
            else {
                DownloadManager.DownloadFileDealer dealer = DownloadManager.getDownloaderFileDealer(mContext, dealerClass);

                long totalLen = 0;
                long currLen = 0;

                // for download 下载
                int nLength = 0;
                HttpGet httpRequest = null;
                DefaultHttpClient httpClient = null;
                InputStream is = null;
                OutputStream os = null;
                File file = null;
                FileDiskLruCache fileDiskLruCache = null;
                DiskLruCache.Editor fileEditor = null;
                byte[] buffer = new byte[BUFFER_SIZE];
                try {
                    // 设置超时，设置客户机标,主头
                    HttpParams httpParams = new BasicHttpParams();
                    // Both the connect timeout and the socket read timeout are 60 seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
                    HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
                    HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);
                    httpRequest = new HttpGet(url);
                    httpRequest.addHeader("Connection", "close");
                    httpClient = new DefaultHttpClient(httpParams);

                    NetUtils.setHttpClientHostProxy(httpClient, mContext);

                    // 获取返回的数据
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    // 检验返回状态代码
                    int responseCode = httpResponse.getStatusLine().getStatusCode();
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // The content length is -1 when the server gives none. Then currLen < totalLen
                    // never holds, and no progress messages are sent.
                    totalLen = httpEntity.getContentLength();
                    currLen = 0;
                    double oldProg = 0;
                    if (responseCode == HttpStatus.SC_OK) {
                        is = httpEntity.getContent();
                        // Only an HTTP 200 response is read. Any other status falls through to
                        // DOWNLOAD_FAILED.
                        if (!saveFile.startsWith("/")) {
                            // 如果不是绝对地址，默认是保存到缓存文件目录，视为FileDiskCache
                            fileDiskLruCache = FileDiskLruCache.getInstance(mContext, null);
                            fileEditor = fileDiskLruCache.edit(saveFile);
                            os = new BufferedOutputStream(fileEditor.newOutputStream(0));
                        } else {
                            // 保存到sdcard
                            file = new File(saveFile);
                            // An existing file is deleted, and the missing parent directories are
                            // created, before writing starts.
                            if (file.exists()) {
                                file.delete();
                            }
                            File dir = file.getParentFile();
                            dir.mkdirs();
                            os = new BufferedOutputStream(new FileOutputStream(file));
                        }
                        // Stops when the task is cancelled or the stream ends. The storage and
                        // network checks run again for every buffer.
                        while (!isCancelled() && (-1 != (nLength = is.read(buffer)))) {
                            //检测sdcard的情况，防止运行过程中sdcard被拔出
                            if (!TextUtils.isEmpty(saveFile) && saveFile.startsWith(sdDir) && !SystemUtils.isSDCardMounted()) {
                                sendMessage(DownloadManager.DOWNLOAD_NOSDCARD, null);
                                // Returning here still runs the finally block, which closes the
                                // streams and aborts an uncommitted cache edit.
                                return false;
                            }

                            //如果网络断开，给出提示
                            if (!NetUtils.checkNetwork(mContext)) {
                                sendMessage(DownloadManager.DOWNLOAD_NET_FAILED, null);
                                return false;
                            }

                            os.write(buffer, 0, nLength);

                            //广播进度通知
                            currLen += nLength;
                            double prog = 0;
                            // prog is the downloaded fraction, from 0 to 1.
                            if (totalLen > 0) {
                                prog = (double) currLen / totalLen;
                            }

                            //下载进度改变通知
                            if (currLen < totalLen) {
                                DownloadManager.DownloadProgressData download_progress = new DownloadManager.DownloadProgressData();
                                download_progress.totolSize = totalLen;
                                download_progress.downloadSize = currLen;
                                // Progress is throttled to steps of at least 1%. With 1,000,000
                                // bytes and full 8192-byte reads, 8192 gives 0.0082 (not sent) and
                                // 16384 gives 0.0164 (sent). So roughly every second read posts an
                                // update. The final chunk, where currLen reaches totalLen, posts
                                // none.
                                if (prog - oldProg >= 0.01f) {
                                    oldProg = prog;
                                    sendMessage(DownloadManager.DOWNLOAD_PROGRESS, download_progress);
                                }
                            }
                        }
                        os.flush();

                        // 写入cache 文件
                        if (!isCancelled() && fileDiskLruCache != null && fileEditor != null) {
                            // The cache entry is committed only when the task was not cancelled.
                            // The committed entry's file is then used as the result file.
                            fileDiskLruCache.commit(fileEditor);
                            file = fileDiskLruCache.get(saveFile);
                        }

                        // Success needs an existing file and, if a file dealer is set, its
                        // approval. Otherwise the download counts as failed.
                        if (!isCancelled() && file != null && file.exists() && (dealer == null || dealer.deal(mContext, file))) {
                            sendMessage(DownloadManager.DOWNLOAD_SUCCESS, file != null && file.exists() ? file.toString() : null);
                            return true;
                        } else {
                            download_error = true;
                        }
                    } else {
                        download_error = true;
                    }
                } catch (ClientProtocolException e) {
                    sendMessage(DownloadManager.DOWNLOAD_NET_FAILED, null);
                    download_error = true;
                } catch (Exception e) {
                    // After DOWNLOAD_NET_FAILED, download_error also triggers DOWNLOAD_FAILED at
                    // the end. If the handler has not yet taken NET_FAILED, that later post
                    // removes it.
                    sendMessage(DownloadManager.DOWNLOAD_NET_FAILED, null);
                    download_error = true;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (httpClient != null) {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception ex) {
                    }
                    // Discards a partially written cache entry when the commit was skipped because
                    // of cancellation, an error or an early return.
                    if (fileEditor != null) {
                        fileEditor.abortUnlessCommitted();
                    }
                }
            }
        }

        //更新错误的情况，给出提示
        if (download_error) {
            // After a cancel, this post is dropped by sendMessage, so a cancelled download reports
            // only DOWNLOAD_CANCEL.
            sendMessage(DownloadManager.DOWNLOAD_FAILED, null);
        } else if (sdcard_error) {
            sendMessage(DownloadManager.DOWNLOAD_NOSDCARD, null);
        }

        return false;
    }
}
