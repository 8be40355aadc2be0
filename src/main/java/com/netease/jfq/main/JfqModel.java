/*
 * Tracks app-install ad tasks from start to finish: it works out each task's shown status and
 * points from the device's state, starts APK downloads, opens the installer and reports installs
 * to a remote endpoint as encrypted form posts. downloadApp hands a keyed download to
 * DownloadManager. When JfqApperDownloadCallback sees it succeed, it records the APK's package and
 * a timestamp in the shared static install-time map and opens the installer. When the system later
 * broadcasts that package as added, processInstallApp checks the timestamp against a time window,
 * then opens the app, posts points in the background and deletes the cached APK.
 * registerJfqApperCallback must have run for either callback path to fire.
 */
package com.netease.jfq.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.jfq.R;
import com.netease.jfq.download.DownloadManager;
import com.netease.util.Encrypt;
import com.netease.util.ModelUtils;
import com.netease.util.SystemUtils;
import com.netease.util.VersionCompat;
import com.netease.util.cache.FileDiskLruCache;
import com.netease.util.cache.Utils;
import com.netease.util.net.HttpUtils;
import com.netease.util.net.NetUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JfqModel {
    
    //SDK获取到的应用广告数据 variables
    public static final String JFQ_ID = "appid";
    public static final String JFQ_NAME = "adName";
    public static final String JFQ_ICON = "adIconUrl";
    public static final String JFQ_DIGEST = "desc";
    public static final String JFQ_VERSION = "versionName";
    public static final String JFQ_SIZE = "size";
    public static final String JFQ_STEP = "step";
    public static final String JFQ_STEP_PROMPT = "step_prompt";
    public static final String JFQ_POINT = "points";
    public static final String JFQ_PACKAGE = "pn";
    public static final String JFQ_CONDITION = "actionType";
    public static final String JFQ_STATUS = "appStatus";
    public static final String JFQ_IMGS = "ssUrls";
    public static final String JFQ_YOUMIDETAIL = "youmidetail";
    public static final String JFQ_DOWNLOADURL = "downloadUrl";
    
    //积分墙获取到任务的状态
    public static final int JFQ_TASK_STATUS_UNKNOWN = 0;
    /**
     * Status codes written into a task map under JFQ_STATUS by processDetailData and
     * processListMapData; 0 is the default read when the key is absent.
     */
    public static final int JFQ_TASK_STATUS_COMPLETE = 1;
    public static final int JFQ_TASK_STATUS_DOWNLOAD = 2;
    public static final int JFQ_TASK_STATUS_DOWNLOADING = 3;
    public static final int JFQ_TASK_STATUS_DOWNLOADED = 4;
    
    //积分墙记录的字段
    public static final String JFQ_RECORD_NAME = "ad";
    public static final String JFQ_RECORD_CONTENT = "content";
    public static final String JFQ_RECORD_POINT = "points";
    public static final String JFQ_RECORD_TIME = "createTime";
    public static final String JFQ_RECORD_DISPLAY_TIME = "displayTime";
    
    //应用广告类型
    public static final int JFQ_TASK_TYPE_UNKNOWN = -1;
    /**
     * Task type codes; -1 marks a type that could not be determined.
     */
    public static final int JFQ_TASK_TYPE_TRY = 0;
    public static final int JFQ_TASK_TYPE_REGISTER = 1;
    
    //应用广告任务最大有效时间
    public static final int JFQ_INSTALL_TIME_NOTCLICKWAY = 10 * 60 * 1000;
    /**
     * Install windows in milliseconds: 10 * 60 * 1000 = 600000 (ten minutes) for installs recorded
     * without a click, and 1 * 30 * 3 * 1000 = 90000 (ninety seconds) for installs recorded with
     * one. Both setInstallTimeByPackage pruning and processInstallApp use these limits.
     */
    public static final int JFQ_INSTALL_TIME_CLICKWAY = 1 * 30 * 3 * 1000;
    
    //增加参数是否是通过点击方式进入
    public static final String JFQ_INSTALL_TIME = "install_time";
    public static final String JFQ_INSTALL_CLICKWAY = "install_click_way";
    
    /**
     * Process-wide channel id, prefixed to the account in the "user" field that
     * addPointsByPackagename sends; it stays empty until setChannelId is called.
     */
    private static String sChannelId = "";

    public static void setChannelId(String chn) {
        sChannelId = chn;
    }

    public static String getChannelId() {
        return sChannelId;
    }
    
    //任务列表地址，缓存起来
    private static String sTaskIntroduceUrl = "";
    /**
     * Stores the task-introduction URL in a static field so later screens can read it back without
     * fetching it again.
     */
    public static void setTaskIntroduceUrl(String url) {
        sTaskIntroduceUrl = url;
    }

    public static String getTaskIntroduceUrl() {
        return sTaskIntroduceUrl;
    }
    
    //记录包的安装时间，并清除已超时的记录
    private static Map<String, Map<String, Object>> mInstallTimeMap = new HashMap<String, Map<String, Object>>();
    /**
     * Maps each trimmed package name to its record time and click flag. Expired entries are pruned
     * only here, when a new package is recorded. Keys are first gathered into a list and removed
     * afterwards, because removing them while iterating the key set would throw
     * ConcurrentModificationException. An empty name records nothing and prunes nothing. Recording
     * the same package again replaces its entry and restarts its window.
     */
    public static void setInstallTimeByPackage(String pn, boolean clickway) { 
        if (!TextUtils.isEmpty(pn)) {
            ArrayList<String> rmkeys = new ArrayList<String>();
            Set<String> key = mInstallTimeMap.keySet();
            for (Iterator<String> it = key.iterator(); it.hasNext();) {
                String packname = it.next();
                Map<String, Object> map = mInstallTimeMap.get(packname);
                if (map != null) {
                    long time = ModelUtils.getLongValue(map, JFQ_INSTALL_TIME, 0);
                    boolean isClickWay = ModelUtils.getBooleanValue(map, JFQ_INSTALL_CLICKWAY, false);
                    if (isClickWay) {
                        if ((System.currentTimeMillis() - time) > JFQ_INSTALL_TIME_CLICKWAY) {
                            rmkeys.add(packname);
                        }
                    } else {
                        if ((System.currentTimeMillis() - time) > JFQ_INSTALL_TIME_NOTCLICKWAY) {
                            rmkeys.add(packname);
                        }
                    }
                }
            }
            for (int i = 0; i < rmkeys.size(); i++) {
                String pname = rmkeys.get(i);
                if (!TextUtils.isEmpty(pname)) {
                    mInstallTimeMap.remove(pname);
                }
            }
            
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(JFQ_INSTALL_CLICKWAY, clickway);
            map.put(JFQ_INSTALL_TIME, System.currentTimeMillis());
            mInstallTimeMap.put(pn.trim(), map);
        }
    }
    
    /**
     * Reports whether the package is installed: NameNotFoundException leaves packageInfo null, so
     * the result is false.
     */
    public static boolean isAppInstalled(Context context, String pkgname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        if(packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    

    //从详情数据中获取状态和积分
    public static void processDetailData(Context context, Map<String, Object> map) {
        // Server-reported completion only zeroes the points here. The local checks below then
        // overwrite the status, so a task the server marks complete but that is not installed ends
        // up as DOWNLOAD or DOWNLOADED with 0 points.
        int status = ModelUtils.getIntValue(map, JFQ_STATUS, 0);
        if(status == JFQ_TASK_STATUS_COMPLETE) {
            map.put(JFQ_POINT, 0);
        }
        String pn = ModelUtils.getStringValue(map, JFQ_PACKAGE);
        String appurl = ModelUtils.getStringValue(map, JFQ_DOWNLOADURL);
        
        if(isAppInstalled(context, pn)) {
            map.put(JFQ_STATUS, JFQ_TASK_STATUS_COMPLETE);
            map.put(JFQ_POINT, 0);
        } else {
            if(isApperDownloaded(context, appurl)) {
                map.put(JFQ_STATUS, JFQ_TASK_STATUS_DOWNLOADED);
            } else {
                if(isApperDownloading(context, appurl)) {
                    map.put(JFQ_STATUS, JFQ_TASK_STATUS_DOWNLOADING);
                } else {
                    map.put(JFQ_STATUS, JFQ_TASK_STATUS_DOWNLOAD);
                }
            }
        }
    }

    //对列表数据进行处理，处理状态和积分
    public static void processListMapData(Context context, Map<String, Object> map) {
        // Unlike processDetailData, a COMPLETE status from the server is kept as it is, without
        // checking the device. Otherwise the checks run in priority order: installed, downloaded
        // file present, download running, and DOWNLOAD as the fallback. Points are truncated from
        // a double to an int, so 12.9 becomes 12, and are rewritten as 0 whenever the task ends up
        // complete.
        int points = (int) ModelUtils.getDoubleValue(map, JFQ_POINT, 0);
        int status = ModelUtils.getIntValue(map, JFQ_STATUS, 0);
        String pn = ModelUtils.getStringValue(map, JFQ_PACKAGE);
        String appurl = ModelUtils.getStringValue(map, JFQ_DOWNLOADURL);
        if(status == JFQ_TASK_STATUS_COMPLETE) {
            map.put(JFQ_STATUS, JFQ_TASK_STATUS_COMPLETE);
            points = 0;
        } else {
            if(isAppInstalled(context, pn)) {
                map.put(JFQ_STATUS, JFQ_TASK_STATUS_COMPLETE);
                points = 0;
            }else {
                if(isApperDownloaded(context, appurl)) {
                    map.put(JFQ_STATUS, JFQ_TASK_STATUS_DOWNLOADED);
                } else {
                    if(isApperDownloading(context, appurl)) {
                        map.put(JFQ_STATUS, JFQ_TASK_STATUS_DOWNLOADING);
                    }else {
                        map.put(JFQ_STATUS, JFQ_TASK_STATUS_DOWNLOAD);
                    }
                }
            }
        }
        map.put(JFQ_POINT, points);
    }
    
    /**
     * For a task the server has not marked complete but whose package is already installed,
     * reports the install in the background with valid=false. That makes addPointsByPackagename
     * send the fixed fallback account instead of the user's account.
     */
    public static void checkAppTaskValid(Context context, Map<String, Object> map) {
        int status = ModelUtils.getIntValue(map, JFQ_STATUS, 0);
        String pn = ModelUtils.getStringValue(map, JFQ_PACKAGE);
        if(status != JFQ_TASK_STATUS_COMPLETE) {
            if(isAppInstalled(context, pn)) {
                VersionCompat.getAsyncTaskCompat().executeOnExecutor1(new JfqAddPointTask(context, pn, false));
            }
        }
    }
    
    /**
     * Formats the current day with a literal "00:00:00" time, because digits in a SimpleDateFormat
     * pattern are copied as they are. getDate parses the result back as midnight of the current
     * day.
     */
    public static String getToadyDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    //传入的是毫秒时间戳
    public static String getDate(Context context, long longTime) {
        // Compares the timestamp with today's midnight in whole seconds. At or after midnight
        // gives "today". Before it by under 86400 seconds gives "yesterday", and anything older
        // gives a yyyy-MM-dd date. Example: 5 hours before midnight gives between = 18000, and
        // 18000 / 86400 = 0, so "yesterday". 30 hours before gives 108000 / 86400 = 1, so the
        // date. A parse failure returns "".
        String date = "";
        try {
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date begin = new Date(longTime);
            Date end = dfs.parse(getToadyDate());
            long between = (end.getTime() - begin.getTime()) / 1000;
            if (between <= 0) {
                date = context.getString(R.string.today);
            } else if (between > 0) {
                if (between / (3600 * 24) < 1) {
                    date = context.getString(R.string.yesterday);
                } else {
                    date = new SimpleDateFormat("yyyy-MM-dd" ).format(begin);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
    
    /**
     * The suffix is appended to the download URL before it is hashed into a cache key, so the APK
     * file gets a key separate from the URL's own key.
     */
    public static final String JFQ_DOWNLOAD_APPER_SUBFIX = "_apperjfq";
    public static final String JFQ_DOWNLOAD_APPER_SUBFIX_DOWNLOADED = ".apk";
    public static String getJfqApperCacheKey(String url) {
        return TextUtils.isEmpty(url)?null:Utils.uriToKey(new StringBuilder(url).append(JFQ_DOWNLOAD_APPER_SUBFIX).toString());
    }
    
    /**
     * Returns "" for an empty URL or a missing cache, the cached file's path when the cache has
     * the key, and null when it does not. Callers test the result with TextUtils.isEmpty, which
     * treats null and "" alike.
     */
    public static String getDownloadedPathByUrl(Context context, String url) {
        String s = null;
        if(TextUtils.isEmpty(url)) {
            s = "";
        } else {
            FileDiskLruCache fileDiskLruCache = FileDiskLruCache.getInstance(context,null);
            if(fileDiskLruCache == null){
                s = "";
            }else {
                String key = getJfqApperCacheKey(url);
                File file = fileDiskLruCache.get(key);
                if (file != null) {
                    s = file.toString();
                }
            }
        }
        return s;
    }
    
    /**
     * Asks DownloadManager whether a common-type download is running under the key composed from
     * this URL. downloadApp starts its downloads under that same key.
     */
    public static boolean isApperDownloading(Context context, String url) {
        DownloadManager downloadManager = DownloadManager.getDownloadManager(context);
        String downloadKey = JfqDownloadUrlDealer.composeUrlKey(url);
        return downloadManager.isDownloading(DOWNLOAD_TYPE_COMMON, downloadKey);
    }
    
    /**
     * True only when the cache returns a path and a file still exists at that path.
     */
    public static boolean isApperDownloaded(Context context, String url) {
        boolean result = false;
        if(!TextUtils.isEmpty(url)) {
            String filePath = getDownloadedPathByUrl(context, url);
            if(!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if(file != null && file.exists()) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    public static final String JFQ_DOWNLOAD_KEY = "jfq_download_key";
    public static final int DOWNLOAD_TYPE_COMMON = 1;
    /**
     * The download runs under the composed URL key. The file is saved under the cache key from
     * getJfqApperCacheKey, which is the key getDownloadedPathByUrl later looks up. The bundle
     * names JfqDownloadUrlDealer as the URL dealer and asks for a notification titled with the app
     * name.
     */
    public static void downloadApp(Context context, String url, String name) {
        String savefile = getJfqApperCacheKey(url);
        DownloadManager downloadManager = DownloadManager.getDownloadManager(context);
        Bundle args = new Bundle();
        args.putString("url_dealer", JfqDownloadUrlDealer.class.getName());
        args.putBoolean("show_notification", true);
        args.putString("notification_title", name);
        downloadManager.startDownload(DOWNLOAD_TYPE_COMMON, JfqDownloadUrlDealer.composeUrlKey(url), savefile, args);
    }
    
    /**
     * Opens the system package installer on the cached APK. If no cached file is found for the
     * URL, nothing happens.
     */
    public static void installAppByUrl(Context context, String url) {
        String filePath = getDownloadedPathByUrl(context, url);
        if(!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
    
    /**
     * NEW_TASK is added because the context may not be an Activity. Packages with no launch intent
     * are skipped.
     */
    public static void openAppByPackagename(Context context, String pn) {
        PackageManager packageManager = context.getPackageManager();  
        Intent intent =packageManager.getLaunchIntentForPackage(pn);  
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * Handles the package-added broadcast. The app opens and points are reported with valid=true
     * only when the package was recorded by setInstallTimeByPackage and is still inside its
     * window. Example: a package recorded without a click and installed 8 minutes later passes,
     * because 480000 <= 600000. Unrecorded or expired packages are ignored.
     */
    public static void processInstallApp(Context context, Intent intent) {
        String pn = intent.getData().getSchemeSpecificPart(); 
        if(!TextUtils.isEmpty(pn)) {
            
            Map<String, Object> map = mInstallTimeMap.get(pn);
            if(map != null && !map.isEmpty()) {
                long time = ModelUtils.getLongValue(map, JFQ_INSTALL_TIME, 0);
                boolean isClickWay = ModelUtils.getBooleanValue(map, JFQ_INSTALL_CLICKWAY, false);   
                if((isClickWay && (System.currentTimeMillis() - time) <= JFQ_INSTALL_TIME_CLICKWAY) ||
                        ((!isClickWay) && (System.currentTimeMillis() - time) <= JFQ_INSTALL_TIME_NOTCLICKWAY)) {
                    openAppByPackagename(context, pn);
                    VersionCompat.getAsyncTaskCompat().executeOnExecutor1(new JfqAddPointTask(context, pn, true));
                    deleteInstalledFieByPackageName(context, pn);
                }
            }
        }
    }
    
    /**
     * Cached files are named by hashed keys, not package names. So every non-directory file in the
     * cache folder is parsed as an archive, and only those whose declared package matches pn,
     * ignoring case, are deleted. Files that do not parse as APKs give null info and are skipped.
     */
    public static void deleteInstalledFieByPackageName(Context context, String pn) {
        if(!TextUtils.isEmpty(pn)) {
            FileDiskLruCache fileDiskLruCache = FileDiskLruCache.getInstance(context,null);
            if(fileDiskLruCache != null) {
                File cacheDir = fileDiskLruCache.getCacheDirectory();
                if(cacheDir != null) {
                    File[] subFile = cacheDir.listFiles();  
                    if(subFile == null) {
                        return;
                    }
                    for(int i = 0; i < subFile.length; i++){  
                        if(!subFile[i].isDirectory()){
                            try {
                                String fPath = subFile[i].getCanonicalPath();
                                if(!TextUtils.isEmpty(fPath)) {
                                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(fPath, PackageManager.GET_ACTIVITIES);  
                                    if(info != null){  
                                        ApplicationInfo appInfo = info.applicationInfo;  
                                        String packageName = appInfo.packageName;
                                        if(!TextUtils.isEmpty(packageName)) {
                                            if(packageName.equalsIgnoreCase(pn)){
                                                subFile[i].delete();
                                            }
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }  
                        }  
                    }  
                }  
            }
        }  
    }
    
    /**
     * Reads the declared package name from an APK on disk. An empty path or an unparsable file
     * returns "".
     */
    private static String getPackageNamebyApk(Context context, String filepath) {
        String packageName = "";
        if(!TextUtils.isEmpty(filepath)) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);  
            if(info != null) {  
                ApplicationInfo appInfo = info.applicationInfo;  
                packageName = appInfo.packageName;
            }
        }
        return packageName;
    }
    
    /**
     * Compares free external-storage bytes (available blocks times block size) with the requested
     * size. The int block count is promoted to long by the multiplication with blockSize.
     */
    public static boolean isAvailableForDownload(long downloadSize) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());    
        int avCounts = statFs.getAvailableBlocks(); 
        long blockSize = statFs.getBlockSize();
        long spaceLeft =  avCounts * blockSize;
        return spaceLeft >= downloadSize;
    }
    
    /**
     * One object handles two paths: download-finished events from DownloadManager and
     * ACTION_PACKAGE_ADDED broadcasts from the system.
     */
    public static class JfqApperDownloadCallback extends BroadcastReceiver implements DownloadManager.DownloadCallback{

        private Context mContext;
        public JfqApperDownloadCallback(Context context) {
            mContext = context;
        }
        /**
         * Only events whose key starts with "jfq_" are handled, and the prefix is stripped to
         * recover the URL that keys the cached file. On success, the APK's package is recorded
         * with clickway false, which starts the ten-minute window, before the installer opens. The
         * order matters: processInstallApp needs that entry to exist when the install broadcast
         * arrives.
         */
        @Override
        public void onDownloadCallback(int type, String url, int msgWhat, Object data) {
            if(!TextUtils.isEmpty(url) && url.startsWith("jfq_")) {
                switch(msgWhat) {
                case DownloadManager.DOWNLOAD_SUCCESS:
                    // 下载完成：记录安装时间并启动安装
                    String realurl = url.substring("jfq_".length());
                    setInstallTimeByPackage(getPackageNamebyApk(mContext, getDownloadedPathByUrl(mContext, realurl)), false);
                    installAppByUrl(mContext, realurl);
                    break;
                }
            }
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            processInstallApp(context, intent);
        }
    }
    /**
     * Holds the one shared receiver. Null means nothing is registered.
     */
    public static JfqApperDownloadCallback mJfqApperDownloadCallback = null;
    /**
     * The receiver is created and registered on the application context only once, filtered to
     * "package" URIs so package-added broadcasts reach processInstallApp. The DownloadManager
     * callback is registered again on every call.
     */
    public static void registerJfqApperCallback(Context context) {
        if(mJfqApperDownloadCallback == null) {
            mJfqApperDownloadCallback = new JfqApperDownloadCallback(context);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(mJfqApperDownloadCallback, filter);
        }
        DownloadManager downloadManager = DownloadManager.getDownloadManager(context);
        if(downloadManager != null) {
            downloadManager.registerCallback(mJfqApperDownloadCallback, JfqModel.DOWNLOAD_TYPE_COMMON);
        }
    }
    /**
     * Unregisters from both sources and clears the field, so the next registerJfqApperCallback
     * creates a new receiver.
     */
    public static void unregisterJfqApperCallback(Context context) {
        DownloadManager downloadManager = DownloadManager.getDownloadManager(context);
        if(downloadManager != null) {
            downloadManager.unregisterCallback(mJfqApperDownloadCallback, JfqModel.DOWNLOAD_TYPE_COMMON);
        }
        if(mJfqApperDownloadCallback != null) {
            context.getApplicationContext().unregisterReceiver(mJfqApperDownloadCallback);
            mJfqApperDownloadCallback = null;
        }
    }
    
    /**
     * Runs addPointsByPackagename off the main thread.
     */
    private static class JfqAddPointTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private String mPn = "";
        private Boolean mValid = false;
        
        /**
         * Keeps the application context, so the task does not hold on to an Activity.
         */
        JfqAddPointTask(Context context, String pn, boolean valid) {
            mContext = context.getApplicationContext();
            mPn = pn;
            mValid = valid;
        }      

        /**
         * Any exception from the network report is caught and dropped, and the task returns no
         * result.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try{
                addPointsByPackagename(mContext, mPn, mValid);
            } catch (Exception e){
            }
            return null;
        }
        
    }
    
    public static final String JFQ_TASK_URL = "chntask";
    
    /**
     * Without network this returns false. With network it posts the encrypted app id and reads the
     * first entry of the "vs" array. If that entry's "v" matches this build's version string
     * (trimmed, ignoring case), its "s" decides the result: 0 means false. In every other case,
     * including an empty reply, a different version or a JSONException, it returns true.
     */
    public static boolean checkSwitcher(Context context) {
        if(NetUtils.checkNetwork(context)) {
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("appid", Jfq.getAppId(context));
                if(jsonParams != null) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String data = Encrypt.getEncryptedParams(jsonParams.toString());
                    params.add(new BasicNameValuePair("data", data));
                    String result = HttpUtils.postHttpUTFStr(context, "http://ads.example/ads/android/switch", params);
                    
                    if(!TextUtils.isEmpty(result)) {
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("vs");
                        if(jsonArray != null && jsonArray.length() > 0) {
                            Map<String, Object> map = ModelUtils.json2Map(jsonArray.optJSONObject(0));
                            String version = ModelUtils.getStringValue(map, "v");
                            int status = ModelUtils.getIntValue(map, "s", 0);
                            if(!TextUtils.isEmpty(version) && context.getString(R.string.ntes_jfq_version).trim().equalsIgnoreCase(version)) {
                                return (status == 0) ? false : true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Does nothing without network. The "user" field is the channel id, a comma and the account,
     * so channel "c1" and account "a2" give "c1,a2". The fixed fallback account replaces an empty
     * account, and it is always used when valid is false. A null device id is sent as "".
     */
    private static void addPointsByPackagename(Context context, String pn, boolean valid) {
        if (NetUtils.checkNetwork(context)) {
            String account = Jfq.getAccount(context);
            if(TextUtils.isEmpty(account) || (!valid)) {
                account = "163_mobile_jfq_account";
            }
            String device = SystemUtils.getDeviceId(context);
            try {
                JSONObject jsonParams = new JSONObject();
                if(device == null) device = "";
                jsonParams.put("device", device);          //设备号
                jsonParams.put("user", new StringBuilder(String.valueOf(getChannelId())).append(",").append(account).toString());
                jsonParams.put("pn", pn);
                if(jsonParams != null) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String data = Encrypt.getEncryptedParams(jsonParams.toString());
                    params.add(new BasicNameValuePair("data", data));
                    HttpUtils.postHttpUTFStr(context, "http://ads.example/ads/android/callback/ntescpa", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Shared keys for events, screen extras and the ad source ("apper" or "youmi").
     */
    public static final String EVENT_JFQ = "WYYY";
    public static final String DETAIL_ENTRY_MAP_KEY = "detail_entry_key";
    public static final String JFQ_APPER_RESULT_KEY = "result";
    public static final String JFQ_SOURCE_KEY = "jfq_source";
    public static final String JFQ_SOURCE_APPER = "apper";
    public static final String JFQ_SOURCE_YOUMI = "youmi";
}
