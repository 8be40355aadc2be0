/*
 * Gives a game access to a Yixin-backed service in two ways: some calls are passed straight to a
 * wrapped IYXAPI, and others go over HTTPS to the game REST API at GAME_API_URL. Every REST method
 * follows the same path. It checks its arguments, builds form or query parameters, and sends them
 * through SDKHttpUtils. It then parses the reply as a JSON object and treats "code" == 1 as
 * success; any other code becomes a YXGameSdkException. An HTTP 401 becomes a YXOauthException
 * carrying the response body, and other HTTP errors are rethrown unchanged. onGameStart and
 * onGameEnd pass play-time signals to the single YXGameTimeSynchronous created in the constructor.
 */
package im.yixin.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import im.yixin.gamesdk.exception.YXGameSdkException;
import im.yixin.gamesdk.exception.YXOauthException;
import im.yixin.gamesdk.meta.AppMessage;
import im.yixin.gamesdk.meta.BoardAccount;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.ShareMessage;
import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.util.SDKHttpUtils;
import im.yixin.sdk.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class YXGameApiImpl implements YXGameApi {

    // ==========================================================================
    // 私有数据成员
    // ==========================================================================

    protected static final String GAME_API_URL = "https://game.yixin.im/api";

    /**
     * The application context from the constructor; getApplicationContext returns it and the
     * wrapped IYXAPI is built with it.
     */
    private Context context;
    /**
     * Receives every call that is not a REST call: registration, intents, requests and the
     * capability checks.
     */
    private IYXAPI yxapi;
    /**
     * Created once per instance and keeps the start and end state for a play session, so both
     * timing callbacks must reach this same instance.
     */
    private YXGameTimeSynchronous gameTimeSynchronous=null;

    // ==========================================================================
    // 构造函数
    // ==========================================================================

    YXGameApiImpl(Context ctx, String gameId) {
        // The application context is kept rather than the caller's context, but
        // YXGameTimeSynchronous on the next line receives ctx exactly as passed.
        this.context = ctx.getApplicationContext();
        this.gameTimeSynchronous=new YXGameTimeSynchronous(ctx);
        // Runs before the IYXAPI is created, so a bad game id throws IllegalArgumentException and
        // the constructor never finishes.
        checkValidGameId(gameId);
        this.yxapi = YXAPIFactory.createYXAPI(this.context, gameId);
    }

    // ==========================================================================
    // 私有方法
    // ==========================================================================

    private void checkArgumentsNotBlank(String... arguments) {
        // A call with no arguments, or a null array, passes without any check.
        if (arguments == null || arguments.length < 1) {
            //no need check
            return;
        }
        for (int i = 0; i < arguments.length; i++) {
            if (StringUtil.isBlank(arguments[i])) {
                // The index in the message follows argument order; for example, ("tok", "") fails
                // with "arguments 1 is blank, invalid!".
                throw new IllegalArgumentException("arguments " + i + " is blank, invalid!");
            }
        }
    }

    /**
     * Requires a non-blank id that starts with the literal prefix "ga"; "ga123" passes and "123"
     * throws, and both failures use the same message.
     */
    private void checkValidGameId(String gameId){
        if(StringUtil.isBlank(gameId)){
            throw new IllegalArgumentException("error gameId: "+gameId);
        }else{
            if(!gameId.startsWith("ga")){
                throw new IllegalArgumentException("error gameId: "+gameId);
            }
        }
    }

    /**
     * Each getString or getBoolean call throws JSONException when its key is missing, and that
     * exception leaves the public caller unwrapped, unlike a nonzero result code.
     */
    private GameAccount convertAccount(JSONObject json) throws JSONException {
        GameAccount account = new GameAccount();
        account.setAccountId(json.getString("accountId"));
        account.setNick(json.getString("nick"));
        account.setIcon(json.getString("icon"));
        account.setIngame(json.getBoolean("ingame"));
        return account;
    }

    private BoardAccount convertBoardAccount(JSONObject json)throws JSONException{
        BoardAccount account = new BoardAccount();
        account.setAccountId(json.getString("accountId"));
        account.setNick(json.getString("nick"));
        account.setIcon(json.getString("icon"));
        // The score is read as a double and then widened with new BigDecimal(double), so it
        // carries the double's exact binary value: 2.5 stays 2.5, while a value such as 0.1
        // becomes its full binary expansion.
        account.setBoardScore(new BigDecimal(json.getDouble("value")));
        return account;
    }

    // ==========================================================================
    // 公开方法
    // ==========================================================================

    public boolean applyAddFriend(String accessToken, String account) throws Exception {
        // Both the token and the target account must be non-blank before any network work starts.
        checkArgumentsNotBlank(accessToken, account);
        // Becomes the form body, encoded as UTF-8 to match the charset in the content type that is
        // sent.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("account", account));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/friend/add",
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            // The cast assumes the body is a JSON object; a top-level array or bare value would
            // raise ClassCastException instead of a YXGameSdkException.
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            // Success returns true, and every other outcome throws, so callers never see false
            // from this method.
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            // Only a 401 status is turned into a YXOauthException, and the error body is read into
            // its message; a missing status line or any other status rethrows the original
            // exception.
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }

    }

    /**
     * Sends the token as a GET query parameter to /user/info and builds the account from the
     * nested "userinfo" object of a successful reply.
     */
    public GameAccount getAccountInfo(String accessToken) throws Exception {
        checkArgumentsNotBlank(accessToken);
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("access_token", accessToken);
        try {
            String json = SDKHttpUtils.getInstance().getByParams(GAME_API_URL
                    + "/user/info", params);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                jsonResult=jsonResult.getJSONObject("userinfo");
                return convertAccount(jsonResult);
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }

    }

    public Context getApplicationContext(){
        return this.context;
    }

    /**
     * Passes a size of 0, which is sent to the server as "limit=0"; the method makes no other
     * change to the request.
     */
    public List<BoardAccount> getFriendBoardList(String accessToken,String boardName) throws Exception{
        return getFriendBoardList(accessToken, boardName, 0);
    }

    /**
     * Only the token is checked; a null boardName throws NullPointerException at toLowerCase
     * before any request is made. The board name is lowercased into the path, so "Weekly" requests
     * /board/friends/weekly.
     */
    public List<BoardAccount> getFriendBoardList(String accessToken,String boardName,int size) throws Exception{
        checkArgumentsNotBlank(accessToken);
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("access_token", accessToken);
        params.put("limit", String.valueOf(size));
        try {
            String json = SDKHttpUtils.getInstance().getByParams(GAME_API_URL
                    + "/board/friends"+"/"+boardName.toLowerCase(), params);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                // getJSONArray throws JSONException when "boardList" is missing, and each element
                // must be a JSON object or the cast fails.
                JSONArray jsonArray=jsonResult.getJSONArray("boardList");
                List<BoardAccount> result=new ArrayList<BoardAccount>(10);
                if(jsonArray!=null){
                    for(int index=0;index<jsonArray.length();index++){
                        JSONObject jsonObj=(JSONObject)jsonArray.get(index);
                        result.add(convertBoardAccount(jsonObj));
                    }
                }
                return result;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }
    }

    /**
     * Reads the "list" array of a successful /friend/list reply and turns each object into a
     * GameAccount through convertAccount, in server order.
     */
    public List<GameAccount> getFriendList(String accessToken) throws Exception {
        checkArgumentsNotBlank(accessToken);
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("access_token", accessToken);
        try {
            String json = SDKHttpUtils.getInstance().getByParams(GAME_API_URL
                    + "/friend/list", params);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                JSONArray jsonArray=jsonResult.getJSONArray("list");
                List<GameAccount> result=new ArrayList<GameAccount>(10);
                if(jsonArray!=null){
                    for(int index=0;index<jsonArray.length();index++){
                        JSONObject jsonObj=(JSONObject)jsonArray.get(index);
                        result.add(convertAccount(jsonObj));
                    }
                }
                return result;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }
    }

    /**
     * Answers with whatever app id the wrapped IYXAPI reports, not with a copy kept here.
     */
    public String getGameId(){
        return yxapi.getAppId();
    }


    /**
     * Works like getFriendBoardList but calls /board/top/<lowercased name>, and size is always
     * sent as the limit.
     */
    public List<BoardAccount> getTopBoardList(String accessToken,String boardName,int size) throws Exception{
        checkArgumentsNotBlank(accessToken);
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("access_token", accessToken);
        params.put("limit", String.valueOf(size));
        try {
            String json = SDKHttpUtils.getInstance().getByParams(GAME_API_URL
                    + "/board/top" +"/"+boardName.toLowerCase(), params);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                JSONArray jsonArray=jsonResult.getJSONArray("boardList");
                List<BoardAccount> result=new ArrayList<BoardAccount>(10);
                if(jsonArray!=null){
                    for(int index=0;index<jsonArray.length();index++){
                        JSONObject jsonObj=(JSONObject)jsonArray.get(index);
                        result.add(convertBoardAccount(jsonObj));
                    }
                }
                return result;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }
    }



    /**
     * Passes straight to the wrapped IYXAPI, which decides whether the intent belongs to it and
     * calls the handler.
     */
    public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
        return yxapi.handleIntent(intent, handler);
    }

    /**
     * The token, account and message must all be present; the message is sent as the "content"
     * form field in the form that toJsonString produces.
     */
    public boolean inviteFriend(String accessToken, String account, AppMessage appMessage) throws Exception{
        checkArgumentsNotBlank(accessToken, account);
        if (appMessage == null) {
            throw new IllegalArgumentException("appMessage is blank");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("content", appMessage.toJsonString()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/message/invite",
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }

    }

    public boolean isSupportCollect() {
        return yxapi.isSupportCollect();
    }

    public boolean isSupportOauth(){
        return yxapi.isSupportOauth();
    }

    public boolean isYXAppInstalled() {
        return yxapi.isYXAppInstalled();
    }

    /**
     * A blank token is ignored silently, so no end time is recorded for that call.
     */
    @Override
    public void onGameEnd(String accessToken) {
        if(!StringUtil.isBlank(accessToken)){
            this.gameTimeSynchronous.onGameEnd(accessToken);
        }
    }

    @Override
    public void onGameStart(String accessToken) {
        // A blank token skips the timer entirely, so a session started that way is never reported.
        if(!StringUtil.isBlank(accessToken)){
            this.gameTimeSynchronous.onGameStart(accessToken);
        }
    }

    public boolean registerGame() {
        return yxapi.registerApp();
    }

    @Override
    public boolean sendAppMessageToCircle(String accessToken, AppMessage appMessage) throws Exception {
        checkArgumentsNotBlank(accessToken);
        if (appMessage == null) {
            throw new IllegalArgumentException("appMessage is blank");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("content", appMessage.toJsonString()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/message/sendappcirclemsg",
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }

    }

    @Override
    public boolean sendAppMessageToGameFriend(String accessToken,String account, AppMessage appMessage) throws Exception {
        checkArgumentsNotBlank(accessToken,account);
        if (appMessage == null) {
            throw new IllegalArgumentException("appMessage is blank");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("content", appMessage.toJsonString()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/message/sendappmsg",
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }
    }

    public boolean sendRequest(BaseReq req) {
        return yxapi.sendRequest(req);
    }

    /**
     * Person-to-person share posted to /message/sendp2pmsg; it uses the same argument checks and
     * error mapping as the app-message methods.
     */
    public boolean sendShareMessage(String accessToken,String account,ShareMessage shareMessage) throws Exception{
        checkArgumentsNotBlank(accessToken, account);
        if (shareMessage == null) {
            throw new IllegalArgumentException("shareMessage is blank");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("content", shareMessage.toJsonString()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/message/sendp2pmsg",
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }

    }

    @Override
    public boolean sendShareMessageToCircle(String accessToken, ShareMessage shareMessage) throws Exception {
        checkArgumentsNotBlank(accessToken);
        if (shareMessage == null) {
            throw new IllegalArgumentException("shareMessage is blank");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("content", shareMessage.toJsonString()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/message/sendcirclemsg",
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }

    }

    public void unRegisterGame() {
        yxapi.unRegisterApp();
    }

    /**
     * The board name is lowercased into the path /board/<name>, and a null value throws
     * NullPointerException before the request is sent.
     */
    public boolean updateBoardScore(String accessToken,String boardName,BigDecimal value) throws Exception{
        checkArgumentsNotBlank(accessToken,boardName);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("access_token", accessToken));
        // toPlainString avoids exponent notation: a BigDecimal of 1E+3 is sent as "1000", where
        // toString would give "1E+3".
        params.add(new BasicNameValuePair("value", value.toPlainString()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            String json = SDKHttpUtils.getInstance().post(GAME_API_URL
                            + "/board/"+boardName.toLowerCase(),
                    "application/x-www-form-urlencoded; charset=UTF-8", entity);
            JSONObject jsonResult = (JSONObject) new JSONTokener(json).nextValue();
            int resultCode=jsonResult.getInt("code");
            if(resultCode==1){
                return true;
            }else{
                throw new YXGameSdkException(resultCode,jsonResult);
            }
        } catch (SDKHttpUtils.HttpCodeException httpException) {
            if (httpException.getStatusLine() != null
                    && httpException.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new YXOauthException(EntityUtils.toString(httpException.getHttpEntity()));
            }
            throw httpException;
        }
    }



}
