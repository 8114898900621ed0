/*
 * Drives the chapter list end to end under Robolectric against the server started by StubServer.
 * The catalog tab host is opened first; tab activities are then built with it as parent and held
 * until rows appear. Helpers simulate drags, taps and long presses, read row icons and toasts, and
 * query the database through the app's helpers. The tests cover paging, pull-to-refresh,
 * downloading, resume, a corrupt archive, pausing, server failover, the reader and deletion.
 */
package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;

import iReader.main.ctrl.PullDownView;
import iReader.main.dataclass.Config;
import iReader.main.dataclass.Content_Data;
import iReader.main.db.ContentDalHelper;
import iReader.main.db.DBHelper;
import iReader.main.utiltity.AppManager;
import iReader.main.utiltity.FileAccess;
import iReader.main.utiltity.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
	/**
	 * Recreated before each test; tabs is the parent of every tab activity and holds the per-tab
	 * refresh flags.
	 */
	tabmain tabs;
	AppManager app;

	@Before
	public void openCatalog() throws Exception {
		// The server must run before the splash, whose start stores the download servers that
		// servers() later replaces.
		StubServer.start();
		app = (AppManager) MainTest.splash().getApplication();
		tabs = Robolectric.buildActivity(tabmain.class, TabsTest.tapCatalog(0)).setup().get();
	}

	/** Starts the tab's Content as the tab host does, and waits until its list is shown. */
	ActivityController<Content> tab(String tag) {
		ActivityController<Content> controller = Robolectric.buildActivity(Content.class, TabsTest.content(tabs, tag));
		// The parent must be set before setup, because the activity is created during setup.
		shadowOf(controller.get()).setParent(tabs);
		controller.setup();
		ListView list = list(controller.get());
		// Loading is asynchronous, so this blocks until the list is visible and has laid out at
		// least one row.
		Wait.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		return controller;
	}

	static ListView list(Content content) {
		return ((PullDownView) content.findViewById(R.id.pull_down_view)).getListView();
	}

	static String title(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
	}

	static void drag(ListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, 50 ms apart at x 100. An upward drag (toY smaller) makes
		// PullDownView check for more; a downward drag from the top shows the refresh header.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	static ImageView icon(ListView list, int spiderid) {
		// Each row's icon is tagged with its spider id as an Integer, and findViewWithTag matches
		// by equals.
		return (ImageView) list.findViewWithTag(spiderid);
	}

	static int iconRes(ListView list, int spiderid) {
		return shadowOf(icon(list, spiderid).getDrawable()).getCreatedFromResId();
	}

	/** Taps the row of the chapter, as a user taps it. */
	static void tap(ListView list, int spiderid) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewWithTag(spiderid) != null) {
				// Children cover only the visible rows, so the adapter position is the first
				// visible position plus the child index.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + spiderid);
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text null, so endsWith and equals checks
		// never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static void download(ListView list, int spiderid) {
		tap(list, spiderid);
		Wait.until(() -> toast().endsWith("【下载完毕】"));
	}

	/** The newest chapter as the database holds it for the 微缩 tab. */
	Content_Data newestStored() {
		List<Content_Data> stored = new ArrayList<Content_Data>();
		ContentDalHelper helper = new ContentDalHelper(tabs);
		// stored.get(0) throws when nothing is stored.
		helper.GetContents(1, 0, stored, 0, app);
		helper.Close();
		return stored.get(0);
	}

	SQLiteDatabase db() {
		return new DBHelper.DatabaseHelper(tabs).getWritableDatabase();
	}

	/** The servers that the splash stored are replaced by these: URL, weight, URL, weight... */
	void servers(Object... urlWeight) {
		// Removing the three stored URLs first leaves only the servers given here; each URL is
		// followed by its Integer weight.
		for (String url : new String[] {"http://dl1.example", "http://dl2.example", "http://dl3.example"}) {
			app.RemovedownloadService(url);
		}
		for (int i = 0; i < urlWeight.length; i += 2) {
			app.AddDownloadService((Integer) urlWeight[i + 1], (String) urlWeight[i]);
		}
	}

	@Test
	public void chaptersComeFromTheServerNewestFirstAndPageOnScrolling() {
		ListView list = list(tab("tab微缩").get());
		// A first open lists all ten server chapters, newest first; row 1010 shows the downloading
		// drawable.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("第10期", title(list, 0));
		assertEquals("2013-01-15 更新", ((TextView) list.getChildAt(0).findViewById(R.id.item_updatetime)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.item_size)).getText().toString().matches("大小: \\d+ kb"));
		assertEquals(R.drawable.downloading, iconRes(list, 1010));
		// opened again: the stored chapters, a page of 8, then the next page when scrolled to the end
		ListView page = list(tab("tab微缩").get());
		assertEquals(8, page.getAdapter().getCount());
		// Putting row 7, the last of the first page, on screen makes the upward drag ask for the
		// next page.
		page.setSelection(7);
		Wait.until(() -> page.getLastVisiblePosition() == 7);
		drag(page, 300, 100);
		Wait.until(() -> page.getAdapter().getCount() == 10);
		assertEquals(1001, ((Content_Data) page.getAdapter().getItem(9)).GetSpiderID());
		page.setSelection(9);
		Wait.until(() -> page.getLastVisiblePosition() == 9);
		// A second fetch at the end must add nothing and toast the last-page message.
		drag(page, 300, 100);
		Wait.until(() -> "已经是最后一页".equals(toast()));
		assertEquals(10, page.getAdapter().getCount());
	}

	@Test
	public void pullDownFetchesNewChaptersAndRefreshSaysWhenThereAreNone() {
		Content content = tab("tab微缩").get();
		// the server has two chapters that the app has not stored yet
		db().execSQL("DELETE FROM Contentlist WHERE Spiderid > 1008");
		// With rows after 1008 deleted above, the database is two chapters behind the server, so
		// the pull has something new to store.
		ListView list = list(content);
		// Press at 50, release at 250: dy 200 exceeds the 80 pixel pull distance, so the release
		// calls onRefresh.
		drag(list, 50, 250);
		ContentDalHelper helper = new ContentDalHelper(tabs);
		Wait.until(() -> helper.GetNewstContentSpiderid(1, false) == 1010 && list.getVisibility() == View.VISIBLE);
		helper.Close();
		Wait.until(() -> list.getChildCount() > 0 && "第10期".equals(title(list, 0)));
		// The header button refreshes again; nothing newer is left, so the toast reports no
		// updates.
		content.findViewById(R.id.header_refresh_btn).performClick();
		Wait.until(() -> "没有更新的内容.".equals(toast()));
	}

	@Test
	public void tapDownloadsUnpacksAndMarksTheChapter() {
		ListView list = list(tab("tab微缩").get());
		tap(list, 1010);
		// Taken right after the tap so that its state can be polled once the toast appears.
		FileDownloader downloader = app.GetDownloadObject(1010, 0);
		Wait.until(() -> toast().endsWith("【下载完毕】"));
		Wait.until(() -> !downloader.isDownloading());
		assertEquals("第10期\t\t【下载完毕】", toast());
		assertTrue(new File(Config.Getfilerealpath("1010_c.zip", 0)).exists());
		// After unpacking, the downloaded archive is gone from the data folder while its page
		// remains in the unzip folder.
		assertFalse(new File(FileAccess.GetFileSavepath("1010_c.zip")).exists());
		assertTrue(icon(list, 1010).getDrawable() instanceof BitmapDrawable); // the thumbnail
		assertTrue(newestStored().GetIsDownload(0));
	}

	static byte[] archive1009() throws Exception {
		try (InputStream in = new URL("http://dl1.example/pack/1009_c.zip").openStream()) {
			return in.readAllBytes();
		}
	}

	/** Puts the first length bytes where the download of chapter 1009 is saved. */
	static void saveLocally(byte[] archive, int length) throws Exception {
		FileAccess.MakeDir(Config.get_TEMP_DATA_LOCATION());
		try (FileOutputStream out = new FileOutputStream(FileAccess.GetFileSavepath("1009_c.zip"))) {
			out.write(archive, 0, length);
		}
	}

	@Test
	public void resumesFromTheStoredLength() throws Exception {
		ListView list = list(tab("tab微缩").get());
		byte[] archive = archive1009();
		// The first 5000 bytes of the real archive on disk, with the same length recorded in the
		// database, form a partial download to resume; the final stored length must equal the
		// whole archive.
		saveLocally(archive, 5000);
		ContentDalHelper helper = new ContentDalHelper(tabs);
		helper.UpdateDownloadInfo(1009, 1, 5000, 0);
		download(list, 1009);
		assertEquals(archive.length, helper.GetDownloadInfo(1, 1009, 0).iDownloadLen);
		helper.Close();
		assertTrue(new File(Config.Getfilerealpath("1009_c.zip", 0)).exists());
	}

	@Test
	public void corruptArchiveFailsAndTheNextTapFetchesItAgain() throws Exception {
		ListView list = list(tab("tab微缩").get());
		byte[] archive = archive1009();
		// Saved at full length, the copy looks complete, so the first tap meets the corrupt bytes;
		// the failure must leave no page and let the next tap fetch it again.
		archive[200]++; // in index.html: its checksum fails
		saveLocally(archive, archive.length);
		tap(list, 1009);
		Wait.until(() -> "网络读取失败,请点击刷新后重试.".equals(toast()));
		assertFalse(new File(Config.Getfilerealpath("1009_c.zip", 0)).exists());
		download(list, 1009);
		assertTrue(icon(list, 1009).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void secondTapPausesAndThirdResumes() {
		ListView list = list(tab("tab微缩").get());
		tap(list, 1008);
		tap(list, 1008);
		Wait.until(() -> iconRes(list, 1008) == R.drawable.pause);
		// 1.5 s with no toast and no unpacked page show that the second tap paused the download
		// rather than letting it finish.
		long end = System.currentTimeMillis() + 1500;
		Wait.until(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Config.Getfilerealpath("1008_c.zip", 0)).exists());
		download(list, 1008);
		assertTrue(new File(Config.Getfilerealpath("1008_c.zip", 0)).exists());
	}

	@Test
	public void deadServerIsDroppedAndWhenAllFailTheRowPauses() {
		ListView list = list(tab("tab微缩").get());
		// the dead server's range covers every draw, the live one's is past it: dead first, then live
		servers(DEAD, 10000, "http://dl1.example", 1);
		download(list, 1010);
		assertEquals(1, app.GetServiceNums());
		// With only the dead server left, the tap must fail, drop that server too, and show the
		// paused icon.
		servers(DEAD, 100);
		tap(list, 1009);
		Wait.until(() -> "网络读取失败,请点击刷新后重试.".equals(toast()));
		assertEquals(0, app.GetServiceNums());
		assertEquals(R.drawable.pause, iconRes(list, 1009));
	}

	/**
	 * Differs from the three URLs that servers() removes only by its port.
	 */
	static final String DEAD = "http://dl3.example:81";

	@Test
	public void downloadedChapterOpensInTheReaderWithItsFont() {
		ListView list = list(tab("tab微缩").get());
		download(list, 1010);
		ViewContent reader = read(list, 1010);
		WebView web = (WebView) reader.findViewById(R.id.content_view);
		assertEquals(Config.Gethtmlviewpath("1010_c.zip", 0), shadowOf(web).getLastLoadedUrl());
		// The third font menu item must set LARGER on this WebView and, through the shared
		// settings, on the next reader.
		shadowOf(reader).clickMenuItem(R.id.font_3);
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		ViewContent next = read(list, 1010);
		assertEquals(WebSettings.TextSize.LARGER, ((WebView) next.findViewById(R.id.content_view)).getSettings().getTextSize());
		// Opening the chapter stores read mark 1 for tab 0.
		assertEquals(1, newestStored().GetIsRead(0));
	}

	/** Taps a downloaded row and starts the reader that it asks for. */
	static ViewContent read(ListView list, int spiderid) {
		tap(list, spiderid);
		// The tap only asks for an activity; Robolectric records the intent, and the reader is
		// built from it here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ViewContent.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ViewContent.class, intent).setup().get();
	}

	@Test
	public void linkInThePageOpensTheImageViewer() {
		ListView list = list(tab("tab微缩").get());
		download(list, 1010);
		ViewContent reader = read(list, 1010);
		WebView web = (WebView) reader.findViewById(R.id.content_view);
		String pic = "file://" + Config.GetUnzipfolder("1010_c.zip") + "pic.png";
		// True means the reader handled the file link itself by starting an image viewer instead
		// of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pic));
		Intent intent = shadowOf(reader).getNextStartedActivity();
		ViewImage image = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
		assertEquals(pic, shadowOf((WebView) image.findViewById(R.id.view_image)).getLastLoadedUrl());
		assertFalse("找不到图片".equals(toast()));
		// a picture that is not on disk, and one from the web
		intent.putExtra("url", "file://" + Config.GetUnzipfolder("1010_c.zip") + "gone.png");
		// The same intent, given a new url extra, checks a missing file and then a web address.
		image = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
		assertEquals("找不到图片", toast());
		assertNull(shadowOf((WebView) image.findViewById(R.id.view_image)).getLastLoadedUrl());
		intent.putExtra("url", "http://books.example/logo/1.png");
		image = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
		assertEquals("正在从网络中下载", toast());
		assertEquals("http://books.example/logo/1.png", shadowOf((WebView) image.findViewById(R.id.view_image)).getLastLoadedUrl());
	}

	@Test
	public void longPressDeleteRemovesTheChapterAndOtherTabsReload() {
		ActivityController<Content> textTab = tab("tab无图");
		ListView list = list(tab("tab微缩").get());
		download(list, 1010);
		// Long-pressing the first row, chapter 1010, opens the confirm dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "删除 第10期 成功".equals(toast()));
		// The eight rows shown drop to seven, and the newest stored id falls back to 1009.
		assertEquals(7, list.getAdapter().getCount()); // the page of 8 that it showed
		assertEquals(1009, ((Content_Data) list.getAdapter().getItem(0)).GetSpiderID());
		assertFalse(new File(Config.GetUnzipfolder("1010_c.zip")).exists());
		ContentDalHelper helper = new ContentDalHelper(tabs);
		assertEquals(1009, helper.GetNewstContentSpiderid(1, true));
		helper.Close();
		// A delete in the Compress tab flags the other two tabs for reload but not itself; pausing
		// and resuming the text tab consumes its flag and reloads it.
		assertTrue(tabs.bPureRefreshData && tabs.bHdRefreshData && !tabs.bCompressRefreshData);
		textTab.pause().resume();
		assertFalse(tabs.bPureRefreshData);
		assertEquals(1009, ((Content_Data) list(textTab.get()).getAdapter().getItem(0)).GetSpiderID());
	}
}
