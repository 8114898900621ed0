/*
 * Base activity for the app's pages: onCreate inflates the shared frame and keeps its header,
 * refresh button, progress bar and body. Subclasses then add their own layout with
 * setContentViewEx. Small helpers read and write the settings preferences, which hold the last
 * menu refresh time, the last manual request time and the reader font.
 */
package iReader.main.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import iReader.main.utiltity.AppManager;

/**
 * 页面基类: 标题栏(标题和刷新按钮), 页面内容, 进度条和底部栏; 以及页面共用的设置(字体, 目录更新时间)
 */
public class TPage extends Activity {
	// 目录超过一小时没有从网络更新时, 重新请求
	private static final long MENU_UPDATE_INTERVAL = 3600 * 1000L;
	/**
	 * One preferences file shared by all pages, opened in private mode (0) on every call.
	 */
	private static final String SETTINGS = "settings";

	protected AppManager app = null;
	protected Button header_refresh_btn = null;
	protected ProgressBar Body_progressBar_win = null;
	protected int iCurrentPage = 0;
	protected int iMaxCount = 0;

	private View header = null;
	private TextView header_title = null;
	private ViewGroup body = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tpage);
		app = (AppManager) getApplication();
		header = findViewById(R.id.header);
		header_title = (TextView) findViewById(R.id.header_title);
		header_refresh_btn = (Button) findViewById(R.id.header_refresh_btn);
		Body_progressBar_win = (ProgressBar) findViewById(R.id.Body_progressBar_win);
		body = (ViewGroup) findViewById(R.id.body);
	}

	// 把页面内容放到标题栏下面, 进度条之下
	protected void setContentViewEx(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, body, false);
		// Inflating with body as parent but attachToRoot false gives the view body's layout
		// params; index 0 then places it ahead of body's existing children.
		body.addView(view, 0);
	}

	protected void SetViewTitle(String sTitle, int iTabType) {
		header_title.setText(sTitle);
	}

	protected void HideHead() {
		header.setVisibility(View.GONE);
	}

	protected void ShowMenuBottom() {
		findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
	}

	public void ShowText(String sText) {
		Toast.makeText(this, sText, Toast.LENGTH_SHORT).show();
	}

	// 广告服务的替身: 本程序不接入广告平台, 只记录调用
	protected void ShowAd() {
		Log.i("ad", "ad stand-in: no ad service");
	}

	// 记录这次手动刷新的时间
	protected void NewRequestDate() {
		getSharedPreferences(SETTINGS, 0).edit().putLong("requestdate", System.currentTimeMillis()).commit();
	}

	protected boolean CheckIfneedMenuUpdate() {
		long lLast = getSharedPreferences(SETTINGS, 0).getLong("menuupdatetime", 0);
		// With no stored time the default 0 makes the difference huge, so the first launch always
		// requests the menu.
		return System.currentTimeMillis() - lLast > MENU_UPDATE_INTERVAL;
	}

	protected void WriteMenuupdatetime() {
		getSharedPreferences(SETTINGS, 0).edit().putLong("menuupdatetime", System.currentTimeMillis()).commit();
	}

	// 阅读页的字体: 1 小, 2 中, 3 大
	protected int ReadFont() {
		return getSharedPreferences(SETTINGS, 0).getInt("font", 2);
	}

	protected void WriteFont(int iFont) {
		SharedPreferences.Editor editor = getSharedPreferences(SETTINGS, 0).edit();
		editor.putInt("font", iFont);
		editor.commit();
	}
}
