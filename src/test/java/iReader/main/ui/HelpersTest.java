/*
 * Tests the network and image helpers in Nethelper and the touch-to-message delay of
 * MyRelativeActivity, with the stub server started before each test. The params helper builds the
 * name/value list that the GET and POST helpers send. The image test reads and writes files under
 * the Config locations. The layout test advances the paused main looper's clock by set amounts to
 * time the delayed message.
 */
package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import iReader.main.dataclass.Config;
import iReader.main.utiltity.Nethelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
	static final String READER = "http://reader.example/reader.php";
	static final String LOGO = "http://books.example/logo/1.png";

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/**
	 * Pairs consecutive strings as name then value, so ("type", "menu") gives one pair type=menu;
	 * an odd count throws ArrayIndexOutOfBoundsException at nameValue[i + 1].
	 */
	static List<NameValuePair> params(String... nameValue) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValue.length; i += 2) {
			list.add(new BasicNameValuePair(nameValue[i], nameValue[i + 1]));
		}
		return list;
	}

	@Test
	public void getAndPostReturnTheReplyOrEmptyText() {
		// With size 2 and page 1 the reply holds 笑话10 and 笑话9 but not 笑话8, so the server returns
		// the newest items first, two per page.
		String get = Nethelper.GetnetworkContent(READER, params("type", "content", "tid", "3", "size", "2", "page", "1", "new", "0"));
		assertTrue(get.startsWith("{\"posts\":[") && get.contains("笑话10") && get.contains("笑话9") && !get.contains("笑话8"));
		// The same query by POST with size 1 and page 2 yields only 笑话9, the second item, so pages
		// are counted from 1.
		String post = Nethelper.PostnetworkContent(READER, params("type", "content", "tid", "3", "size", "1", "page", "2", "new", "0"));
		assertTrue(post.contains("笑话9") && !post.contains("笑话10"));
		// An unknown path makes both helpers return an empty string rather than null or an
		// exception.
		assertEquals("", Nethelper.GetnetworkContent("http://reader.example/none.php", params("type", "menu")));
		assertEquals("", Nethelper.PostnetworkContent("http://reader.example/none.php", params("type", "menu")));
		assertTrue(Nethelper.CheckNetworkfileExist(LOGO));
		assertFalse(Nethelper.CheckNetworkfileExist("http://books.example/logo/none.png"));
		assertTrue(Nethelper.networkIsAvailable(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void imagesAreStoredAndContentImagesScaled() {
		String folder = Config.get_ROOT_LOCATION() + "logos/";
		BitmapDrawable logo = (BitmapDrawable) Nethelper.LoadImagefromurlwithStore(folder, LOGO);
		// The stored logo keeps its 48-pixel width; no scaling is applied on this path.
		assertEquals(48, logo.getBitmap().getWidth());
		// The stored file is named after the URL's last segment, 1.png, inside the given folder.
		assertTrue(new File(folder + "1.png").exists());
		// 96 / 48 + 0.6 = 2.6 times 48
		BitmapDrawable image = (BitmapDrawable) Nethelper.LoadContentImages(LOGO, 96, 200);
		// 2.6 × 48 is 124.8, and the helper yields 125, not the truncated 124.
		assertEquals(125, image.getBitmap().getWidth());
		assertTrue(new File(Config.get_TEMP_CONTENTIMG_LOCATION() + Config.GetImagefileNameByurl(LOGO)).exists());
		// A missing content image gives null, not an empty drawable.
		assertNull(Nethelper.LoadContentImages("http://books.example/logo/none.png", 96, 200));
	}

	@Test
	public void touchedLayoutNotifiesItsHandlerLater() {
		List<Message> received = new ArrayList<Message>();
		MyRelativeActivity layout = new MyRelativeActivity(RuntimeEnvironment.getApplication());
		layout.SetMsgHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg);
			}
		});
		// A touch-down at (1, 1) schedules the handler message; nothing is delivered
		// synchronously.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, received.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The message arrives only once the clock passes 5 seconds and by 6, so the layout's delay
		// lies in that window.
		assertEquals(1, received.size());
	}
}
