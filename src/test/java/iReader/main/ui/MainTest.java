package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import iReader.main.ctrl.Loading;
import iReader.main.utiltity.AppManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void splashStoresVersionAndOpensMenu() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		System.out.println("EXT " + Environment.getExternalStorageDirectory());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Loading loading = (Loading) main.findViewById(R.id.main_imageview);
		Wait.until(() -> shadowOf(main).getNextStartedActivity() != null || main.isFinishing());
		AppManager app = (AppManager) main.getApplication();
		assertEquals(20130301, app.nLastsoftver);
		assertEquals(3, app.GetServiceNums());
		assertNotNull(loading.getDrawable());
		assertTrue(main.isFinishing());
	}
}
