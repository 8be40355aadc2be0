/*
 * Passes the activity's Intent, both at creation and on each new Intent, to the YXGameApi supplied
 * by the subclass, with this activity as the callback handler. Because both entry points are
 * final, subclasses only provide the API and the handler callbacks.
 */
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.sdk.util.SDKFeedBackUtils;
import im.yixin.sdk.util.SDKLogger;

/**
 * Activity基类，子类通过 {@link #getIYXGameApi()} 提供 {@link YXGameApi} 实例。
 * <p>
 * 在创建和收到新的Intent时，使用 {@link YXGameApi#handleIntent(Intent, IYXAPICallbackEventHandler)}
 * 将请求转发至本Activity（IYXAPICallbackEventHandler）中进行处理。
 */
public abstract class BaseYXGameEntryActivity extends Activity implements
        IYXAPICallbackEventHandler {

    protected abstract YXGameApi getIYXGameApi();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SDKLogger.i(BaseYXGameEntryActivity.class, "onCreate(Bundle bundle)");
        super.onCreate(savedInstanceState);

        handleIntent();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        SDKLogger.i(BaseYXGameEntryActivity.class, "onNewIntent(Intent intent)");
        super.onNewIntent(intent);
        // Replaces the stored Intent so that handleIntent, which reads getIntent, processes the
        // new one rather than the original.
        setIntent(intent);

        handleIntent();
    }

    private void handleIntent() {
        SDKLogger.i(BaseYXGameEntryActivity.class, "handleIntent()");
        YXGameApi api = getIYXGameApi();
        if (api != null) {
            api.handleIntent(getIntent(), this);
        } else {
            SDKFeedBackUtils.getInstance().postErrorLog(BaseYXGameEntryActivity.class, "please don't return null by calling getIYXAPI()", null);
        }
    }
}
