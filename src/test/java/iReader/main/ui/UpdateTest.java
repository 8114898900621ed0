/*
 * Tests the software update flow. Before each test the splash runs against a stub server that
 * reports a newer version, then Menu opens and shows the update dialog. confirm presses the
 * dialog's positive button and waits for the download to end. The download either starts the
 * package installer or shows the failure dialog. Clearing the started activities first keeps the
 * installer intent as the only one confirm can see.
 */
package iReader.main.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import iReader.main.dataclass.Config;
import iReader.main.utiltity.AppManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	Menu menu;

	@Before
	public void newerVersionOnWifi() throws Exception {
		StubServer.start();
		MainTest.splash();
		menu = MenuTest.openMenu();
		shadowOf(menu).clearNextStartedActivities(); // the splash's start of Menu
	}

	/** Confirms the 软件更新 dialog and waits until the update ends: the installer starts, or the failure dialog. */
	Intent confirm() {
		// The latest dialog must be the update prompt; clicking btn_update shows it again for a
		// later confirm.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for either outcome; the returned intent is null when the failure dialog came
		// instead of the installer.
		Wait.until(() -> "抱歉,更新失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
				|| shadowOf(menu).peekNextStartedActivity() != null);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void updateDownloadsThePackageAndStartsTheInstaller() throws Exception {
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_update).getVisibility());
		// The dialog message is the change list from the server's version reply.
		assertEquals("1. 新增高清版本\n2. 下载更稳定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Intent install = confirm();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Config.get_TEMP_UPDATE_LOCATION(), install.getData().getPath());
		// The installer gets an APK typed intent for the temporary update path, and that file
		// holds the same bytes as the stub's package.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/update/ireader.apk")),
				Files.readAllBytes(Paths.get(Config.get_TEMP_UPDATE_LOCATION())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog is gone
	}

	@Test
	public void missingFirstPackageFallsBackToTheSecondAndBothMissingFail() {
		AppManager app = (AppManager) menu.getApplication();
		// With the first package URL missing, the download falls back to the second URL and still
		// succeeds.
		app.sLastsofturl1 = "http://books.example/update/gone.apk";
		menu.findViewById(R.id.btn_update).performClick();
		assertEquals(Config.get_TEMP_UPDATE_LOCATION(), confirm().getData().getPath());
		app.sLastsofturl2 = "http://reader.example/update/gone.apk";
		menu.findViewById(R.id.btn_update).performClick();
		// With both URLs missing, no installer is started and the failure dialog is shown.
		assertEquals(null, confirm());
		assertEquals("抱歉,更新失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
