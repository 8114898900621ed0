/*
 * Checks where tapping a catalog row in Menu leads. Row 0 opens tabmain with three Content tabs
 * and a Readme tab. Row 1 opens tabmain with only the 高清 and 说明 tabs. Row 2 opens ContentText. The
 * helpers read each TabSpec through the Robolectric TabHost shadow, by tag, to get its indicator
 * label and content intent. TextCatalogTest reuses tapCatalog and content.
 */
package iReader.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/** Taps catalog row i in Menu and returns the intent that it starts. */
	static Intent tapCatalog(int i) {
		Menu menu = MenuTest.openMenu();
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		Wait.until(() -> list.getChildCount() == 3);
		// Position and id are both i, so row i is clicked as if tapped.
		list.performItemClick(list.getChildAt(i), i, i);
		// Returns the intent that Menu started, without launching that activity.
		return shadowOf(menu).getNextStartedActivity();
	}

	static String label(TabHost host, int i) {
		return ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title)).getText().toString();
	}

	static TabHost.TabSpec spec(tabmain tabs, String tag) {
		return shadowOf(tabs.getTabHost()).getSpecByTag(tag);
	}

	static String label(tabmain tabs, String tag) {
		return ((TextView) shadowOf(spec(tabs, tag)).getIndicatorAsView().findViewById(R.id.title)).getText().toString();
	}

	static Intent content(tabmain tabs, String tag) {
		return shadowOf(spec(tabs, tag)).getContentAsIntent();
	}

	@Test
	public void pictureCatalogOpensFourTabsAndKeepsTheChosenOne() {
		Intent intent = tapCatalog(0);
		assertEquals(tabmain.class.getName(), intent.getComponent().getClassName());
		tabmain tabs = Robolectric.buildActivity(tabmain.class, intent).setup().get();
		String[] labels = {"微缩", "无图", "高清"};
		for (int type = 0; type < 3; type++) {
			// Each tag is "tab" followed by the label shown on the indicator.
			assertEquals(labels[type], label(tabs, "tab" + labels[type]));
			assertEquals(Content.class.getName(), content(tabs, "tab" + labels[type]).getComponent().getClassName());
			// The tabtype extra equals the tab's index, 0 to 2, and MID is 1 for the first
			// catalog.
			assertEquals(type, content(tabs, "tab" + labels[type]).getIntExtra("tabtype", -1));
			assertEquals(1, content(tabs, "tab" + labels[type]).getIntExtra("MID", -1));
		}
		assertEquals(Readme.class.getName(), content(tabs, "tab说明").getComponent().getClassName());
		tabs.getTabHost().setCurrentTab(2);
		// A second tabmain built from the same intent opens on tab 2, so the chosen tab is kept
		// across instances.
		tabmain again = Robolectric.buildActivity(tabmain.class, intent).setup().get();
		assertEquals(2, again.getTabHost().getCurrentTab());
	}

	@Test
	public void typeThreeOpensHdAndReadmeAndOtherTypesOpenText() {
		tabmain tabs = Robolectric.buildActivity(tabmain.class, tapCatalog(1)).setup().get();
		// In the reduced set-up of row 1 the 高清 tab carries tabtype 0, not the 2 it has for row 0.
		assertEquals(0, content(tabs, "tab高清").getIntExtra("tabtype", -1));
		assertEquals(Readme.class.getName(), content(tabs, "tab说明").getComponent().getClassName());
		// getSpecByTag gives null here because no 微缩 tab is added.
		assertNull(spec(tabs, "tab微缩"));
		assertEquals(ContentText.class.getName(), tapCatalog(2).getComponent().getClassName());
	}
}
