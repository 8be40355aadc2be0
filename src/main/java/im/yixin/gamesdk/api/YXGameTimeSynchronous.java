/*
 * Measures play sessions from start and end signals and reports each finished interval to the
 * /stat/playtime endpoint. onGameStart and onGameEnd update two millisecond fields, where 0 means
 * unset. A report is made only when a start arrives more than 30 seconds after a recorded end; a
 * shorter gap is treated as a pause that continues the same session. Reporting runs on the
 * executor: off Wi-Fi the interval is stored in SharedPreferences, and on Wi-Fi all stored
 * intervals are drained and sent with the new one. Any send that fails is stored again for a later
 * attempt.
 */
package im.yixin.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import im.yixin.algorithm.MD5;
import im.yixin.sdk.util.SDKHttpUtils;
import im.yixin.sdk.util.SDKLogger;
import im.yixin.sdk.util.SDKNetworkUtil;
import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * game time synchronous
 */
class YXGameTimeSynchronous {
    /**
     * One play interval, held as decimal millisecond strings; it round-trips through the JSON
     * stored as SharedPreferences values.
     */
    private static class TimePoint{
        private String beginTime;
        private String endTime;

        /**
         * Throws JSONException when the text is not an object with both keys, and
         * getAndRemoveTimeList skips such entries.
         */
        TimePoint(String json)throws JSONException{
            JSONObject jobj= (JSONObject) new JSONTokener(json).nextValue();
            this.beginTime=jobj.getString("beginTime");
            this.endTime=jobj.getString("endTime");
        }


        TimePoint(String beginTime,String endTime){
            this.beginTime=beginTime;
            this.endTime=endTime;
        }

        public String getBeginTime(){
            return this.beginTime;
        }

        public String getEndTime(){
            return this.endTime;
        }

        public void setBeginTime(String beginTime){
            this.beginTime=beginTime;
        }

        public void setEndTime(String endTime){
            this.endTime=endTime;
        }

        /**
         * Derives the storage key from the concatenated times, so saving the same interval twice
         * overwrites a single entry instead of adding a duplicate.
         */
        public String getKey(){
            return MD5.getMessageDigest((this.beginTime+this.endTime).getBytes());
        }

        public String toJsonString()throws JSONException{
            JSONObject jobj=new JSONObject();
            jobj.put("beginTime",this.beginTime);
            jobj.put("endTime",this.endTime);
            return jobj.toString();
        }
    }

    /**
     * Session state in epoch milliseconds, 0 meaning not set: start only means a session is
     * running, and start plus end means a session is ended or paused.
     */
    private long startTime=0;
    private long endTime=0;
    private final Context context;

    /**
     * One thread; tasks wait in an unbounded queue, so no session is dropped.
     */
    private final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 3, 5 * 60 * 1000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue(), new ThreadPoolExecutor.DiscardOldestPolicy());



    YXGameTimeSynchronous(Context ctx){
        this.context=ctx;
    }

    private synchronized SharedPreferences getSharedPreferences(Context context){
        // Opens the "GAME_SDK_CACHE" file with MODE_MULTI_PROCESS on API levels above FROYO, so
        // other processes can see stored intervals.
        return context.getSharedPreferences("GAME_SDK_CACHE",Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    private void reset(){
        this.startTime=0;
        this.endTime=0;
    }

    /**
     * Reads every stored value, then clears the whole file, including entries that failed to
     * parse, which are lost.
     */
    private List<TimePoint> getAndRemoveTimeList(){
        SharedPreferences spf=getSharedPreferences(context);
        Map<String,?> all=spf.getAll();
        List<TimePoint> result=new ArrayList<TimePoint>(5);
        if(all!=null){
            for(Map.Entry<String,?> entry:all.entrySet()){
                try{
                    result.add(new TimePoint(String.valueOf(entry.getValue())));
                }catch(JSONException e){
                    //ignore this error data
                }
            }
        }
        SharedPreferences.Editor editor=spf.edit();
        editor.clear();
        editor.commit();
        return result;
    }

    /**
     * Deletes the single entry stored under the interval's MD5 key.
     */
    private void removeTimePoint(TimePoint tp){
        SharedPreferences spf=getSharedPreferences(context);
        SharedPreferences.Editor editor=spf.edit();
        editor.remove(tp.getKey());
        editor.commit();
    }

    /**
     * Synchronized, so send tasks that write their failures back do not interleave their edits.
     */
    private synchronized void saveTimePoint(TimePoint tp){
        SharedPreferences spf=getSharedPreferences(context);
        SharedPreferences.Editor editor=spf.edit();
        try{
            editor.putString(tp.getKey(),tp.toJsonString());
            editor.commit();
        }catch(JSONException e){
            SDKLogger.e(YXGameTimeSynchronous.class,"json error",e);
        }

    }

    /**
     * Returns true only when the GET call throws nothing; the response body is not examined, and a
     * blank token returns false so the caller stores the interval again.
     */
    private boolean sentGameTime(final String accessToken,final TimePoint tp){
        boolean result=false;
        if(StringUtil.isBlank(accessToken)){
            return result;
        }
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("access_token", accessToken);
        params.put("start", tp.getBeginTime());
        params.put("end", tp.getEndTime());
        try{
            SDKHttpUtils.getInstance().getByParams(YXGameApiImpl.GAME_API_URL
                    + "/stat/playtime", params);
            result=true;
        }catch(Exception e){
            SDKLogger.e(YXGameTimeSynchronous.class, "sentGameTime time error", e);
        }
        return result;
    }

    /**
     * Wrapped in a try block so a failure in building, saving or queuing is only logged and does
     * not escape the executor thread.
     */
    private synchronized void  synchronous(long startTime,long endTime,final String accessToken){
        try{

            final TimePoint tp=new TimePoint(String.valueOf(startTime)
                    ,String.valueOf(endTime));
            if(!SDKNetworkUtil.isWifi(context)){
                //如果不是wifi环境，则直接保存时间
                saveTimePoint(tp);
            }else{
                // Draining first and then appending means the new interval is sent with the
                // backlog, with one queued task for each interval.
                List<TimePoint> tps=getAndRemoveTimeList();
                tps.add(tp);
                for(final TimePoint tmp:tps){
                    threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(!sentGameTime(accessToken,tmp)){
                                    saveTimePoint(tmp);
                                }
                            }catch(Exception e){
                                SDKLogger.e(YXGameTimeSynchronous.class, "push time error", e);
                                saveTimePoint(tmp);
                            }
                        }
                    });
                }
            }
        }catch(Exception e){
            SDKLogger.e(YXGameTimeSynchronous.class,"synchronous error",e);
        }
    }

    /**
     * Moves storage and network work off the caller's thread by queuing it on the shared executor.
     */
    public void doSynchronous(final long startTime,final long endTime,final String accessToken){
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronous(startTime,endTime,accessToken);
            }
        });
    }

    /**
     * Records the end only when a start exists and time has moved past it; otherwise both fields
     * are cleared. A repeated end simply moves the end time to now.
     */
    public void onGameEnd(String accessToken){
        if(startTime!=0 && System.currentTimeMillis()>startTime){
            this.endTime=System.currentTimeMillis();
        }else{
            reset();
        }
    }

    /**
     * Example: a start at 1000 and an end at 5000, followed by another start at 20000, is a 15000
     * ms gap, so it counts as a pause: the start stays 1000 and the end is cleared. If the next
     * start came at 40000 instead, the gap would be 35000 ms, so 1000–5000 would be reported, the
     * fields reset, and a new session begun at 40000.
     */
    public void onGameStart(String accessToken){
        if(this.startTime!=0 && this.endTime==0){
            //连续接受到多个开始游戏接口,忽略
            this.startTime=this.startTime<=System.currentTimeMillis()?this.startTime:System.currentTimeMillis();
        }else if(this.endTime!=0 && this.startTime!=0){
            // An end that is not after the start cannot form an interval, so it is discarded.
            if(this.endTime>this.startTime){
                //当前时间与结束时间大于30s,则认为是有效时间一次性上报, 否则认为是暂停
                if((System.currentTimeMillis()-this.endTime)>30000L){
                    this.doSynchronous(this.startTime,this.endTime,accessToken);
                    reset();
                }else{
                    this.startTime=this.startTime<=System.currentTimeMillis()?this.startTime:System.currentTimeMillis();
                    this.endTime=0;
                }
            }else{
                reset();
            }
        }
        // Reached after a reset or on a first call, and starts a new session at the current time.
        if(this.startTime==0 && this.endTime==0){
            this.startTime=System.currentTimeMillis();
        }
    }

}
