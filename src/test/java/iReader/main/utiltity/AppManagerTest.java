/*
 * Checks that AppManager draws download servers at random in proportion to their weights, skips
 * entries with weight 0 or a blank URL, stops drawing removed ones, and falls back to a default
 * URL when none remain.
 */
package iReader.main.utiltity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	/**
	 * Counts how many of 2000 draws return the given URL.
	 */
	static int draws(AppManager app, String url) {
		int n = 0;
		for (int i = 0; i < 2000; i++) {
			n += app.GetRandwebServiceURL().equals(url) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void serversAreDrawnByWeightAndDroppedOnesAreNotDrawn() {
		AppManager app = (AppManager) RuntimeEnvironment.getApplication();
		app.AddDownloadService(0, "http://zero.example");
		app.AddDownloadService(50, " ");
		// Neither the weight-0 server nor the blank URL is counted, so the default URL is
		// returned.
		assertEquals(0, app.GetServiceNums());
		assertEquals("http://downloads.example/", app.GetRandwebServiceURL());
		app.AddDownloadService(30, "http://a.example");
		app.AddDownloadService(70, "http://b.example");
		int a = draws(app, "http://a.example");
		// Weights 30 and 70 give about 600 and 1400 of 2000 draws; the bounds leave room for
		// chance.
		assertTrue(a > 450 && a < 750 && draws(app, "http://b.example") > 1250);
		app.RemovedownloadService("http://b.example");
		// After b is removed, all 2000 draws go to a.
		assertEquals(2000, draws(app, "http://a.example"));
		app.RemovedownloadService("http://a.example");
		assertEquals("http://downloads.example/", app.GetRandwebServiceURL());
	}
}
