/*
 * Static front for an SMS payment backend. buy and canMakePurchase forward to the subclass held in
 * instance, and do nothing or return false while it is null. The class also declares native
 * callbacks for purchase success, failure and removal.
 */
package tms.pay;

import com.netease.doctor2.DoctorTheGame;

public abstract class SMSPay {
    private static SMSPay instance;

    public static SMSPay getInstance() {
        return instance;
    }

    protected abstract void _buy(String smsId, String vaCode, String name, int price);

    /**
     * Volatile, so a value set on one thread is seen by canMakePurchase on another; false means
     * purchases are not ready.
     */
    protected volatile boolean purchaseInitOk = false;

    public static void init(String socialType) {
        final DoctorTheGame app = DoctorTheGame.getApp();

        app.runOnUiThread( new Runnable() {
            public void run() {
            }
        });
    }

    // 传入 smsId
    public static void buy(String smsId, String vaCode, String name, int price) {
        if(null != instance) {
            instance._buy(smsId, vaCode, name, price);
        }
    }

    public static boolean canMakePurchase() {
        if(null != instance) {
            return instance._canMakePurchase();
        }
        return false;
    }
    
    protected boolean _canMakePurchase() {
    	return purchaseInitOk;
    }

    protected native static void onPurchaseOK(String orderId);
    protected native static void onPurchaseFail(String orderId);
    protected native static void onPurchaseRemoved();

}
