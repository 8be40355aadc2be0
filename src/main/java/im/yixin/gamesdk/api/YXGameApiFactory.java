package im.yixin.gamesdk.api;

import android.content.Context;

/**
 * 创建易信简化版游戏SDK的出口，确保每一次 {@link #getApiInstance(Context, String)} 都返回同一个实例。
 * 
 */
public final class YXGameApiFactory {

    /**
     * volatile keeps other threads in the double-checked lock below from seeing a partly built
     * instance.
     */
    private static volatile YXGameApi yxGameApi = null;

    private YXGameApiFactory() {
    }

    /**
     * 工厂方法。所有的上游开发者都必须且只能通过此方法获得对应的 {@link YXGameApi} 的实现。
     * 
     * @param context 应用上下文
     * @param gameId 开发者应用的游戏id信息。
     * @return 返回YXGameApi的实现类
     */
    public static YXGameApi getApiInstance(Context context, String gameId) {
        if (yxGameApi == null) {
            synchronized (YXGameApiFactory.class) {
                // Checked again under the lock. The context and gameId of the first call win, and
                // later arguments are ignored.
                if (yxGameApi == null) {
                    yxGameApi = new YXGameApiImpl(context, gameId);
                }
            }
        }
        return yxGameApi;
    }
}
