/*
 * Tests the catalog screen Menu. It checks that the server's catalogs fill the ListView and the
 * MenuList table, and that a failed fetch shows a toast and a refresh retries. It also checks that
 * two back presses exit, and that a recent update time with stored rows skips the request. The
 * @After method restarts the server after any test that stopped it. openMenu is shared with
 * TabsTest and UpdateTest.
 */
package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import iReader.main.dataclass.Config;
import iReader.main.db.MenuDalHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@After
	public void serverBack() throws Exception {
		StubServer.start();
	}

	/**
	 * The adapter is set once loading ends, after success or failure, so waiting for it covers
	 * both outcomes.
	 */
	static Menu openMenu() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		Wait.until(() -> list.getAdapter() != null);
		return menu;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void catalogsComeFromTheServerAndAreShown() {
		Menu menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		// Waits for all three rows and for the third row's logo to become a BitmapDrawable, which
		// happens once the logo download completes.
		Wait.until(() -> list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(2).findViewById(R.id.item_logo)).getDrawable() instanceof BitmapDrawable);
		View row = list.getChildAt(0);
		assertEquals("漫画周刊", text(row, R.id.item_typename));
		assertEquals("第10期", text(row, R.id.item_title));
		assertEquals("2013-01-15", text(row, R.id.item_updatetime));
		// The first catalog row shows the img_news marker.
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_news).getVisibility());
		assertEquals("每日笑话", text(list.getChildAt(2), R.id.item_typename));
		// Logos are cached under the temporary content-image folder by file name.
		assertTrue(new File(Config.get_TEMP_CONTENTIMG_LOCATION(), "1.png").exists());
		MenuDalHelper db = new MenuDalHelper(menu);
		// The three catalogs are also written to the database through MenuDalHelper.
		assertEquals(3, db.GetMenulist().size());
		db.Close();
	}

	@Test
	public void noServerStillOpensWithTheToast() throws Exception {
		StubServer.stop();
		Menu menu = openMenu();
		// A failed fetch keeps the activity open, shows this toast and leaves an empty adapter
		// instead of finishing.
		assertEquals("更新网络数据失败,请点击刷新重试!", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		assertEquals(0, list.getAdapter().getCount());
		// the server is back: the refresh button reloads
		StubServer.start();
		// Clicking the header refresh button requests the catalog again, and the list fills to 3
		// rows.
		menu.findViewById(R.id.header_refresh_btn).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void backTwiceExits() {
		Menu menu = openMenu();
		// The first back press only shows the toast; the second consecutive press finishes the
		// activity.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void recentUpdateReadsTheDatabaseAndEmptyTableForcesTheFetch() {
		// updated a moment ago: with an empty MenuList the catalog is still fetched
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putLong("menuupdatetime", System.currentTimeMillis()).commit();
		// The "menuupdatetime" preference in "settings" marks a recent update, yet the still-empty
		// table forces the fetch that fills 3 rows.
		assertEquals(3, ((ListView) openMenu().findViewById(R.id.menu_list)).getAdapter().getCount());
		// now stored and recent: no request, so no failure without a server
		StubServer.stop();
		Menu menu = openMenu();
		assertEquals(3, ((ListView) menu.findViewById(R.id.menu_list)).getAdapter().getCount());
		// No toast means no request was made: with fresh stored rows the list comes from the
		// database alone.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
