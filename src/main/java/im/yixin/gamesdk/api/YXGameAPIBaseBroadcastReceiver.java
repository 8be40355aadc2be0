/*
 * Parses each received broadcast into a YXMessageProtocol and drops it, with an error log, when it
 * is missing or invalid. A launch command, matched case-insensitively, registers the game through
 * the factory's shared API instance and then calls onAfterYixinStart. Any other command goes to
 * onOtherYixinNotify with the Intent's extras. onReceive is final, so subclasses only supply the
 * game id and override the two hooks.
 */
package im.yixin.gamesdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.sdk.channel.YXMessageProtocol;
import im.yixin.sdk.channel.YXMessageUtil;
import im.yixin.sdk.util.SDKLogger;

import java.util.Date;

/**
 * 接收易信客户端广播的基类，方便开发者使用。
 * <p>
 * 把一些常用（更复杂的需求请自行扩展）的业务模式进行封装，部分地蔽掉 {@link BaseYXGameEntryActivity}
 * 和 {@link YXGameAPIBaseBroadcastReceiver} 的实现细节，开发者只需要调用并关注到对应的方法即可。
 * 
 */
public abstract class YXGameAPIBaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * 返回当前游戏的id
     * @return 游戏id
     */
    protected abstract String getGameId();

    /**
     * 当易信启动好了之后回调，目前不用提供具体业务的实现
     * @param protocol
     */
    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }

    /**
     * 当接收到易信除了启动之后的其它通知时回调<br>
     * 可从extras中通过适当的key值，获取易信客户端告知游戏应用的消息的具体内容。
     * <p>
     * 获取示例：
     * <pre>
     * &nbsp;&nbsp;&nbsp;&nbsp;Serializable obj = extras.get(SDKConstant.Extra.OBJECT);
     * &nbsp;&nbsp;&nbsp;&nbsp;if (obj instanceof BoardAccount) {
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;final BoardAccount boardAccount = (BoardAccount) obj;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String taskCode = boardAccount.taskCode;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Toast.makeText(context, taskCode, Toast.LENGTH_LONG).show();
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;context.unregisterReceiver(YXGameAPIBaseBroadcastReceiver.this);
     * &nbsp;&nbsp;&nbsp;&nbsp;}
     * </pre>
     * <p>
     * @param protocol 易信客户端的协议内容包装类的实例
     * @param extras 收到的intent所附带的数据
     */
    protected void onOtherYixinNotify(YXMessageProtocol protocol, Bundle extras) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        YXMessageProtocol protocol = YXMessageProtocol.parseProtocol(intent);
        if (protocol != null && protocol.isValid()) {
            SDKLogger.i(YXGameAPIBaseBroadcastReceiver.class, "Client data received@" + new Date() + ": PackageName="
                    + context.getPackageName() + ",AppId=" + protocol.getAppId() + ",Command=" + protocol.getCommand()
                    + ",SdkVersion=" + protocol.getSdkVersion() + ",appPackage=" + protocol.getAppPackage());

            // The match ignores case, so "YixinLaunch" also counts as a launch.
            if ("yixinlaunch".equalsIgnoreCase(protocol.getCommand())) {
                String gameId = getGameId();
                // The game id is passed to the factory, which only uses it when no instance exists
                // yet. A blank id is logged and registration is skipped.
                if (!YXMessageUtil.isBlank(gameId)) {
                    YXGameApiFactory.getApiInstance(context, gameId).registerGame();
                } else {
                    SDKLogger.e(YXGameAPIBaseBroadcastReceiver.class, "Error gameId， gameId=" + gameId);
                }

                // Runs even when registration was skipped because the id was blank.
                onAfterYixinStart(protocol);
            } else {
                // Extras may be null when the Intent carries none.
                onOtherYixinNotify(protocol, intent.getExtras());
            }
        } else {
            SDKLogger.e(YXGameAPIBaseBroadcastReceiver.class, "data received, but !protocol.isValid()");
        }
    }
}
