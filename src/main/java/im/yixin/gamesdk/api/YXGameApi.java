package im.yixin.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import im.yixin.gamesdk.meta.AppMessage;
import im.yixin.gamesdk.meta.BoardAccount;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.ShareMessage;
import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;

import java.math.BigDecimal;
import java.util.List;

/**
 * 易信简化版游戏SDK的主体接口。
 * 通过该接口，可调用一些易信授权、分享、好友排行榜或调起和通知易信的基本功能。
 * <p/>
 * SDK的初始化，使用 {@link YXGameApiFactory#getApiInstance(Context, String)} 来获得一个{@link YXGameApi}的实现类。<br/>
 * 游戏调起易信时，对第三方的BroadcastReceiver进行实现。<br/>
 * 当产生（用户登录）授权要求时，构造一个 {@link YxOauth2Request} <br/>
 * 当易信登录授权等操作后，易信或会将相应的请求信息以Intent的形式，传回给游戏，此时调用 {@link #handleIntent(Intent, IYXAPICallbackEventHandler)}
 * 来让具体的业务逻辑实现类处理易信发送过来的这些请求。<br/>
 * 当游戏进行分享等操作时，构造一个 {@link DYShareMessageToYXRequest} 或 {@link AppMessageToGameRequest} 或 {@link AppMessageToYXGroupRequest} <br/>
 * 当游戏要将自己的分数、模型信息告知易信侧，以便在易信中进行好友的排行榜排序、获奖通知时，构造一个 {@link BoardAccount} <br/>
 * 游戏进入前台或退出前台等情形时，需要调用 {@link #onGameStart(String)} 或 {@link #onGameEnd(String)} <br/>
 * 
 */
public interface YXGameApi {

    /**
     * 获取应用上下文
     * 
     */
    Context getApplicationContext();

    /**
     * 获取当前游戏的id
     *
     * @return 业务逻辑实现类对应的游戏id
     */
    String getGameId();

    /**
     * 检测易信的安装情况
     * 
     * @return 返回易信是否安装在手机上
     */
    boolean isYXAppInstalled();

    /**
     * 是否支持授权功能
     * 
     * @return 是否支持
     */
    boolean isSupportOauth();

    /**
     * 是否支持收藏功能
     * 
     * @return 是否支持
     */
    boolean isSupportCollect();

    /**
     * 游戏应用向易信注册自己的appId，以使自己的游戏调用能有效地被易信响应。
     * 
     * @return 返回true表示请求发送成功，否则返回false
     */
    boolean registerGame();

    /**
     * <pre>
     * 解除应用程序与易信之间的关联。
     * 请在应用程序的生命周期中使用
     * &#064;Override
     * protected void onDestroy() {
     *     ...
     *     yxGameAPI.unRegisterGame();
     * }
     * </pre>
     */
    void unRegisterGame();

    /**
     * 请正确处理易信端发送过来的intent所传递的具体请求。
     * 
     * @param intent 易信端发送过来的intent
     * @param eventHandler 对易信端发送过来的请求进行处理的回调方法的承载中间件。
     * @return 返回true说明intent为易信请求具体内容
     */
    boolean handleIntent(Intent intent, IYXAPICallbackEventHandler eventHandler);

    /**
     * 调用此接口来响应易信的授权功能。
     * 
     * @param request 授权请求对象
     * @return 返回true表示请求发送成功
     */
    boolean sendRequest(BaseReq request);

    /**
     * 进入游戏页，根据游戏玩法，调用此接口
     * 请注意与 {@link #onGameEnd(String)} 一对一调用，即游戏的开始与结束必须是一对数据。
     * 
     * @param score 游戏分数
     */
    void onGameStart(String score);

    /**
     * 退出游戏页，根据游戏玩法，调用此接口
     * 请注意与 {@link #onGameStart(String)} 一对一调用，即游戏的开始与结束必须是一对数据。
     * 
     * @param score 游戏分数
     */
    void onGameEnd(String score);

    /**
     * <pre>
     * 向易信游戏更新当前accountId用户的分数
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param boardId 当前榜单ID
     * @param score 当前用户分数
     * @return 返回是否更新成功，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     */
    boolean updateBoardScore(String accountId, String boardId, BigDecimal score) throws Exception;

    /**
     * <pre>
     * 获取当前用户好友在某个排行榜中的分数。
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param boardId 当前榜单ID
     * @return 返回从服务器获得的游戏好友的游戏分数，组装成好友排行榜需要的数据
     * @throws Exception 网络或服务器操作失败
     */
    List<BoardAccount> getFriendBoardList(String accountId, String boardId) throws Exception;

    /**
     * <pre>
     * 获取当前用户好友在某个排行榜中的分数, 返回指定个数的好友数据
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param boardId 当前榜单ID
     * @param count 返回的好友个数
     * @return 排行榜之，派生对象的数据列表
     * @throws Exception 网络或服务器操作失败
     */
    List<BoardAccount> getFriendBoardList(String accountId, String boardId, int count) throws Exception;

    /**
     * <pre>
     * 获取在某一个排行榜里面的全局排名, 返回指定个数的数据
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param boardId 当前榜单ID
     * @param count 返回玩家个数
     * @return 排行榜之，派生对象的数据列表
     * @throws Exception 网络或服务器操作失败
     */
    List<BoardAccount> getTopBoardList(String accountId, String boardId, int count) throws Exception;

    /**
     * <pre>
     * 向易信游戏中发送添加好友的申请请求。
     * </pre>
     *
     * @param accountId 发起加好友的当前用户ID
     * @param friendAccountId 被加好友的用户ID
     * @return 返回是否请求成功，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     */
    boolean applyAddFriend(String accountId, String friendAccountId) throws Exception;

    /**
     * <pre>
     * 获取当前用户的游戏好友列表
     * </pre>
     *
     * @param accountId 当前用户ID
     * @return 游戏派生对象的数据列表
     * @throws Exception 网络或服务器操作失败
     * @see GameAccount
     */
    List<GameAccount> getFriendList(String accountId) throws Exception;

    /**
     * <pre>
     * 邀请当前用户的指定好友。
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param friendAccountId 当前用户的好友ID
     * @param msg 请查阅{@link AppMessage}类中相关属性的说明
     * @return 返回邀请好友发送结果，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     * @see AppMessage
     */
    boolean inviteFriend(String accountId, String friendAccountId, AppMessage msg) throws Exception;

    /**
     * <pre>
     * 获取当前用户的游戏账号信息。
     * </pre>
     *
     * @param accountId 当前用户ID
     * @return 当前用户
     * @throws Exception 网络或服务器操作失败
     * @see GameAccount
     */
    GameAccount getAccountInfo(String accountId) throws Exception;

    /**
     * <pre>
     * 向易信圈中发送指定信息。
     * </pre>
     * @param accountId 当前用户ID
     * @param msg 请查阅{@link AppMessage}类中相关属性的说明
     * @return 返回发送结果，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     * @see AppMessage
     */
    boolean sendAppMessageToCircle(String accountId, AppMessage msg) throws Exception;

    /**
     * <pre>
     * 向易信发送指定游戏好友提醒信息。
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param friendAccountId 当前用户的好友ID
     * @param msg 请查阅{@link AppMessage}类中相关属性的说明
     * @return 返回发送结果，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     * @see AppMessage
     */
    boolean sendAppMessageToGameFriend(String accountId, String friendAccountId, AppMessage msg) throws Exception;

    /**
     * <pre>
     * 分享给当前用户的指定好友
     * </pre>
     *
     * @param accountId 当前用户ID
     * @param friendAccountId 当前用户的好友ID
     * @param msg 请查阅{@link ShareMessage}类中相关属性的说明
     * @return 返回发送结果，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     * @see ShareMessage
     */
    boolean sendShareMessage(String accountId, String friendAccountId, ShareMessage msg) throws Exception;

    /**
     * <pre>
     * 向易信圈中发送指定信息
     * </pre>
     * @param accountId 当前用户ID
     * @param msg 请查阅{@link ShareMessage}类中相关属性的说明
     * @return 返回发送结果，true表示成功，其它失败
     * @throws Exception 网络或服务器操作失败
     * @see ShareMessage
     */
    boolean sendShareMessageToCircle(String accountId, ShareMessage msg) throws Exception;
}
