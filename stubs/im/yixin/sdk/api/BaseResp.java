/*
 * Stand-in for the Yixin SDK's response base: not the real SDK. errCode 0 is success, -1 failure,
 * -2 cancelled by the user, -4 denied. A response travels as intent extras (toBundle / fromBundle).
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseResp {
    private static final String ERR_CODE = "yx.req.errcode";
    private static final String ERR_STR = "yx.req.errstr";

    public int errCode;
    public String errStr;
    public String transaction;

    /** 1: send a message, 2: authorise. */
    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putString(BaseReq.KIND, "resp");
        b.putInt(BaseReq.TYPE, getType());
        b.putString(BaseReq.TRANSACTION, transaction);
        b.putInt(ERR_CODE, errCode);
        b.putString(ERR_STR, errStr);
    }

    public void fromBundle(Bundle b) {
        transaction = b.getString(BaseReq.TRANSACTION);
        errCode = b.getInt(ERR_CODE);
        errStr = b.getString(ERR_STR);
    }
}
