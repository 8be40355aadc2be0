/*
 * Stand-in for the engine's side of SMSPay's natives (libdoctor): not the real engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tms.pay.SMSPay;

@Implements(value = SMSPay.class, isInAndroidSdk = false)
public class ShadowSMSPay {
	@Implementation
	protected static void onPurchaseOK(String orderId) {
		Engine.record("onPurchaseOK", orderId);
	}

	@Implementation
	protected static void onPurchaseFail(String orderId) {
		Engine.record("onPurchaseFail", orderId);
	}

	@Implementation
	protected static void onPurchaseRemoved() {
		Engine.record("onPurchaseRemoved");
	}
}
