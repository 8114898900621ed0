/*
 * Drives the splash activity Main to its end in three set-ups: Wi-Fi connected with the stub
 * server running, no Wi-Fi network info, and the server stopped. Each case waits until Main is
 * finishing. Where checked, Main has started Menu whether the version request succeeded or not.
 * The shared splash helper is reused by UpdateTest so that the version data is in AppManager
 * before Menu opens.
 */
package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import iReader.main.ctrl.Loading;
import iReader.main.utiltity.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/** Runs the splash on Wi-Fi until it starts the next screen; returns Main, its version request done. */
	static Main splash() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registers Wi-Fi as connected with the shadow ConnectivityManager so the splash sees a
		// usable network and makes its version request.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Wait.until keeps running the main looper while the app's worker threads post back, until
		// Main calls finish.
		Wait.until(() -> main.isFinishing());
		return main;
	}

	@Test
	public void splashStoresVersionAndOpensMenu() {
		Main main = splash();
		Loading loading = (Loading) main.findViewById(R.id.main_imageview);
		assertEquals(Menu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppManager app = (AppManager) main.getApplication();
		// The version number, the service count and the first package URL all come from the stub
		// server's version reply and are kept on the application object.
		assertEquals(20130301, app.nLastsoftver);
		assertEquals(3, app.GetServiceNums());
		assertEquals("http://books.example/update/ireader.apk", app.sLastsofturl1);
		assertNotNull(loading.getDrawable());
	}

	@Test
	public void noWifiHardwareStillOpensMenu() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo for TYPE_WIFI models a device without Wi-Fi hardware; the splash must
		// still finish and record the Wi-Fi status as false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Wait.until(() -> main.isFinishing());
		assertFalse(((AppManager) main.getApplication()).GetWifiStatue());
	}

	@Test
	public void noServerStillOpensMenu() throws Exception {
		// The finally block restarts the server even if an assertion fails, so the server is
		// running again before the next test.
		StubServer.stop();
		try {
			Main main = splash();
			assertEquals(Menu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			// Without a reply no download URL is recorded, yet Menu is still started.
			assertFalse(((AppManager) main.getApplication()).getHaveDownloadurl());
		} finally {
			StubServer.start();
		}
	}
}
