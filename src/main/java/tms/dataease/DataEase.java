package tms.dataease;

import android.util.Log;

import tms.social.Social;

/**
 * Static entry points only; all state here is fixed when the class initializes.
 */
public class DataEase {
    private static final String TAG = "DataEase";
    /**
     * Class initialization calls the native Social._isDebug(), so the native library must be
     * loaded before DataEase is first touched. Otherwise the class fails to initialize and stays
     * unusable.
     */
    private final static String server_ip = Social._isDebug() ? "192.168.131.183:8081" : "203.0.113.10:8081";

    // 设置账号ID
    public static void _dataEase_setAccount(String uid) {
        // uid is logged as given; null prints as "null".
        Log.i(TAG, String.format("account: %s", uid));
    }

    // 关卡完成
    public static void _dataEase_setLevel(int lv) {
    	Log.i(TAG, String.format("level: %d", lv));
    }

    // 登录成功
    public static void _dataEase_login() {
        Log.i(TAG, "login");
    }

    // 退出系统
    public static void _dataEase_logout() {
    }

    /**
     * 充值事件
     *
     * @param gameChannel 游戏渠道
     * @param payType 支付方式
     * @param provider 充值游戏ID
     * @param payChannel 支付渠道
     * @param amount 法币充值数
     * @param payYb 充值获得游戏币数
     * @param totalPayYb 账号总计获得游戏币数
     * @param itemId 物品ID
     * @param itemName 物品名称
     */
    public static void _dataEase_onCharge(
        final String gameChannel,
        final String payType, final String provider, final String payChannel, final double amount,
        final double payYb, final double totalPayYb, final int itemId, final String itemName) {
    }

    /**
     * 购买事件
     *
     * @param itemType 物品类别名称,如:武器、道具、宠物
     * @param itemName 物品名称,如:装备、增伤包、黑豹
     * @param itemId 物品类别Id,如101(用于分类)
     * @param num 物品数量(需要跟法币数量同一物品,默认统一为个)
     * @param costPayYb 此次购买消耗法币数量
     * @param leftPayYb 此次购买后剩余法币总数
     */
    public static void _dataEase_onPurchase
        (final String itemType, final String itemName, final int itemId,
         final int num, final double costPayYb, final double leftPayYb) {

    }

    // 游戏币消耗
    public static void _dataEase_onYbUse(
        final String reason, final double costPayYb, final double leftPayYb) {
    }


    // APP信息
    public static void _dataEase_app_info(final String sign, final String version, final String accountId) {
    }
    // 渠道信息
    public static void _dataEase_provider_info(final int providerType, final String accountId) {
    }
    // 登录信息
    public static void _dataEase_login_info(final int loginType, final String accountId) {
    }

    public static void _dataEase_use_item(final String itemName, final int itemId, final int itemPrice, final String stageName,final int stageId) {
    }

    public static void _dataEase_stage_ret(final String stageName, final int stageId, final int win,
                                           final int score, final int desScore,
                                           final int lesions, final int desLesions,
                                           final int medicine, final int desMedicine) {
    }

}
