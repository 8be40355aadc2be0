/*
 * Makes the account, level and login calls in that order and reads back, from Robolectric's
 * captured log, the messages under the "DataEase" tag.
 */
package tms.dataease;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataEaseTest {
	// The engine's account, level and login calls log their lines.
	@Test
	public void logsAccountLevelLogin() {
		DataEase._dataEase_setAccount("u1");
		DataEase._dataEase_setLevel(3);
		DataEase._dataEase_login();
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataEase")) {
			lines.add(item.msg);
		}
		// Comparing the whole joined list pins each message's text and that no other line was
		// logged under the tag.
		assertEquals("[account: u1, level: 3, login]", lines.toString());
	}
}
