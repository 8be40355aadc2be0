/*
 * Stand-in for the Yixin SDK's request base: not the real SDK. A request travels to and from the
 * Yixin client as intent extras (toBundle / fromBundle).
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseReq {
    static final String KIND = "yx.req.kind";
    static final String TYPE = "yx.req.type";
    static final String TRANSACTION = "yx.req.transaction";

    public String transaction;

    /** 1: send a message, 2: authorise. */
    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putString(KIND, "req");
        b.putInt(TYPE, getType());
        b.putString(TRANSACTION, transaction);
    }

    public void fromBundle(Bundle b) {
        transaction = b.getString(TRANSACTION);
    }
}
