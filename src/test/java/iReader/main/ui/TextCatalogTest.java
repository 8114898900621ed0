/*
 * Tests the text catalog ContentText. The first open fetches ten items, stores them in Contentlist
 * and lists them. A tapped item opens ViewTextContent and is then shown in grey as read. Reopening
 * pages from the database eight at a time and loads more when dragged past the end. After rows are
 * deleted, pull-down or reopening fetches the missing newer items again. The intents come from
 * TabsTest.tapCatalog(2); the drags and toast lookup come from ChaptersTest.
 */
package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import iReader.main.ctrl.PullDownView;
import iReader.main.db.ContentDalHelper;
import iReader.main.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TextCatalogTest {
	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/**
	 * Waits until the pull-down view shows its list with at least one row, which happens after
	 * loading completes.
	 */
	static ListView open(Intent intent) {
		ContentText text = Robolectric.buildActivity(ContentText.class, intent).setup().get();
		ListView list = ((PullDownView) text.findViewById(R.id.pull_down_view)).getListView();
		Wait.until(() -> list.isShown() && list.getChildCount() > 0);
		return list;
	}

	/**
	 * With a null row, the text is read from the activity's own views.
	 */
	static String text(android.app.Activity activity, android.view.View row, int id) {
		return ((TextView) (row == null ? activity.findViewById(id) : row.findViewById(id))).getText().toString();
	}

	@Test
	public void textItemsAreStoredListedAndOpenedAsRead() {
		Intent intent = TabsTest.tapCatalog(2);
		ListView list = open(intent);
		assertEquals(10, list.getAdapter().getCount());
		ContentDalHelper db = new ContentDalHelper(list.getContext());
		// GetContentsize(3) counts the same ten items, catalog 3 being the tid used for these
		// items in HelpersTest.
		assertEquals(10, db.GetContentsize(3));
		db.Close();
		assertEquals("笑话10", text(null, list.getChildAt(0), R.id.item_title));
		assertTrue(text(null, list.getChildAt(0), R.id.item_descript).startsWith("这是第10个笑话"));
		assertEquals("2013-01-15", text(null, list.getChildAt(0), R.id.item_updatetime));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The item click starts ViewTextContent through the application context, so the intent is
		// read from the application's shadow.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ViewTextContent page = Robolectric.buildActivity(ViewTextContent.class, view).setup().get();
		assertEquals("笑话10", text(page, null, R.id.text_title));
		assertEquals("2013-01-15", text(page, null, R.id.text_time));
		assertTrue(text(page, null, R.id.text_content).endsWith("车辆慢行\"."));
		// Once opened, the row's title turns grey, rgb(156, 158, 156), as the read marker.
		Wait.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getCurrentTextColor() == Color.rgb(156, 158, 156));
		// opened again: a page of 8 from the database, the rest when scrolled to the end
		ListView again = open(intent);
		// Eight of the ten stored items make the first page when the list comes from the database.
		assertEquals(8, again.getAdapter().getCount());
		again.setSelection(7);
		Wait.until(() -> again.getLastVisiblePosition() == 7);
		ChaptersTest.drag(again, 300, 100);
		// Selecting row 7 and dragging upward from 300 to 100 past the end loads the last two
		// stored items.
		Wait.until(() -> again.getAdapter().getCount() == 10);
		// two items come from the network, so the next page of the database holds only shown items
		new DBHelper.DatabaseHelper(list.getContext()).getWritableDatabase().execSQL("DELETE FROM Contentlist WHERE Spiderid > 3008");
		ListView synced = open(intent);
		Wait.until(() -> synced.getAdapter().getCount() == 10);
		for (int i = 0; i < 2; i++) {
			synced.setSelection(9);
			Wait.until(() -> synced.getLastVisiblePosition() == 9);
			ChaptersTest.drag(synced, 300, 100);
		}
		// The second drag finds nothing more and shows the "已经是最后一页" toast.
		Wait.until(() -> "已经是最后一页".equals(ChaptersTest.toast()));
	}

	@Test
	public void pullDownFetchesTheNewerTextItem() {
		Intent intent = TabsTest.tapCatalog(2);
		ListView list = open(intent);
		new DBHelper.DatabaseHelper(list.getContext()).getWritableDatabase().execSQL("DELETE FROM Contentlist WHERE Spiderid = 3010");
		// the catalog's newest id is the stored one, so opening it fetches nothing
		ListView stored = open(intent.putExtra("NewID", 3009));
		assertEquals("笑话9", text(null, stored.getChildAt(0), R.id.item_title));
		// Dragging downward from 50 to 250 triggers the pull-down request, which adds 笑话10 at the
		// top.
		ChaptersTest.drag(stored, 50, 250);
		Wait.until(() -> stored.isShown() && "笑话10".equals(text(null, stored.getChildAt(0), R.id.item_title)));
		ContentDalHelper db = new ContentDalHelper(list.getContext());
		// The fetched item is stored, so the newest Spiderid for catalog 3 becomes 3010 again.
		assertEquals(3010, db.GetNewstContentSpiderid(3, false));
		db.Close();
	}

	@Test
	public void readmeTabTellsHowTabsAndDownloadsWork() {
		tabmain tabs = Robolectric.buildActivity(tabmain.class, TabsTest.tapCatalog(0)).setup().get();
		Readme readme = Robolectric.buildActivity(Readme.class, TabsTest.content(tabs, "tab说明")).setup().get();
		String text = ((TextView) readme.findViewById(R.id.readme_text)).getText().toString();
		// The readme text names the three tab kinds and downloading, and it is shown on screen.
		assertTrue(text.contains("微缩") && text.contains("无图") && text.contains("高清") && text.contains("下载"));
		assertTrue(readme.findViewById(R.id.readme_text).isShown());
	}
}
