package tms.pay;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SMSPayTest {
	// Without a billing instance nothing is bought and no purchase can be made.
	@Test
	public void buyDoesNothingUnpaid() {
		Engine.reset();
		SMSPay.buy("sms1", "va", "gems", 600);
		assertFalse(SMSPay.canMakePurchase());
		assertTrue(Engine.calls().isEmpty());
	}
}
