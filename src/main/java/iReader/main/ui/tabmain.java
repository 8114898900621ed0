/*
 * Hosts a tab screen for one menu entry. onCreate reads the menu id, name, news id and a tab-set
 * type from the launching intent, builds the tabs, then restores the last chosen tab. Each tab
 * gets an Intent to its own Activity carrying the same menu data plus a per-tab "tabtype". Tab
 * switches are saved through AppManager so the choice survives the next visit.
 */
package iReader.main.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import iReader.main.utiltity.AppManager;

public class tabmain extends TabActivity {
	// 二级窗口的Activity
	// 窗口的编号
	private int iMenuid = 0;
	// 窗口的名称
	private String sMenuname = "";
	// 新闻的id
	private int iNewsID = 0;
	/**
	 * Selects the tab set: 1 gives four tabs, 3 gives two, and only 1 has its selection saved or
	 * restored.
	 */
	private int iTType = 1;

	AppManager app = null;

	TabHost mTabHost = null;
	TabWidget mTabWidget = null;
	public boolean bPureRefreshData = false;// 是否清除所有的《刷新【简体，微缩】》
	public boolean bHdRefreshData = false;// 是否清除所有的《刷新【高清】》
	public boolean bCompressRefreshData = false;// 是否清除所有的《刷新【压缩】》

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_PROGRESS);
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.tabmain);

		app = (AppManager) getApplication();
		Bundle bunde = getIntent().getExtras();
		iMenuid = bunde.getInt("MID");
		sMenuname = bunde.getString("MenuName");
		iNewsID = bunde.getInt("NewID");
		iTType = bunde.getInt("ttype");
		// setTabs must run first: mTabHost is only assigned inside addTab, and setCurrentTab needs
		// the tabs to exist.
		setTabs();
		InitialSelectedTab();
	}

	/**
	 * 改变被选中的窗口
	 * */
	private void InitialSelectedTab() {
		if (iTType == 1) {
			int iIndex = app.GetTabIndex(iMenuid);
			if (mTabHost != null) {
				mTabHost.setCurrentTab(iIndex);
			}
		}
	}

	// 添加tabs
	private void setTabs() {
		// iTType must be 1 or 3. With any other value no tab is added, mTabHost stays null, and
		// the listener call below throws.
		if (iTType == 1) {
			addTab("微缩", R.drawable.tab_ws, Content.class, 0);
			addTab("无图", R.drawable.tab_wt, Content.class, 1);
			addTab("高清", R.drawable.tab_gq, Content.class, 2);
			addTab("说明", R.drawable.tab_pz, Readme.class, 0);
		} else if (iTType == 3) {
			addTab("高清", R.drawable.tab_ws, Content.class, 0);
			addTab("说明", R.drawable.tab_pz, Readme.class, 0);
		}
		// 设置onChange监听
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (iTType == 1) {
					// The stored indexes match the tab order for type 1: 微缩 0, 无图 1, 高清 2. The 说明
					// tab at index 3 is never stored, so leaving it keeps the previous value.
					// Restoring with setCurrentTab also triggers this listener, which writes the
					// same index back.
					if (tabId.equalsIgnoreCase("tab无图")) {
						app.SetTabIndex(iMenuid, 1);
					} else if (tabId.equalsIgnoreCase("tab微缩")) {
						app.SetTabIndex(iMenuid, 0);
					} else if (tabId.equalsIgnoreCase("tab高清")) {
						app.SetTabIndex(iMenuid, 2);
					}
				}
			}
		});
	}

	// 添加Tab
	private void addTab(String labelId, int drawableId, Class<?> c,
			int iTabType) {
		mTabHost = this.getTabHost();
		if (mTabHost != null) {
			mTabWidget = mTabHost.getTabWidget();
		}
		Intent intent = new Intent(this, c);
		// The tab id is "tab" plus the label, which is the string the change listener compares
		// against.
		TabSpec spec = mTabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		Bundle bounlde = new Bundle();
		bounlde.putInt("MID", iMenuid);
		bounlde.putString("MenuName", sMenuname);
		bounlde.putInt("NewID", iNewsID);
		// The Content tabs get tabtype 0, 1 or 2 by position; the Readme tab always gets 0.
		bounlde.putInt("tabtype", iTabType);
		intent.putExtras(bounlde);
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		mTabHost.addTab(spec);
	}
}
