/*
 * Shows one downloaded item inside a WebView. onCreate takes a file name and tab type from the
 * launching intent, unzips the archive into a temp folder if the page it expects is not yet on
 * disk, and loads the page with JavaScript off and network images blocked. The progress bar is
 * hidden half a second after loading reaches 100%. Every link the page follows opens ViewImage
 * instead. The font size is read back at start, and SetFont, also called from the options menu,
 * pushes it through the shared BrowserSettings instance that observes this WebView's settings.
 */
package iReader.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import iReader.main.dataclass.Config;
import iReader.main.utiltity.FileAccess;

public class ViewContent extends TPage {
	WebView webView = null;
	int c_id = 0;
	final Activity context = this;
	/**
	 * Font level on a 1–3 scale matching SetFont's cases; replaced by ReadFont() in onCreate.
	 */
	int iCurrentFont = 2;// 默认为2
	int iTabType = 0;
	/**
	 * Created in onCreate on the UI thread, so its message can touch the progress bar even when
	 * posted from WebView callbacks.
	 */
	Handler handle_disableproc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Body_progressBar_win.setVisibility(View.VISIBLE);// 显示进度条
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉全屏模式
		setContentViewEx(R.layout.readerview);// 加载自定的头文件标题
		HideHead();
		webView = (WebView) findViewById(R.id.content_view);
		// 添加监听，用于Html文件中的字体设置
		BrowserSettings.getInstance().addObserver(webView.getSettings());

		String s = getIntent().getStringExtra("filepath");
		s = FileAccess.Filterfilename(s);
		iTabType = getIntent().getIntExtra("tabtype", 0);
		c_id = getIntent().getIntExtra("id", 0);
		// 获取文件名名称，不带后缀名
		String sUnzip = s.substring(0, s.lastIndexOf("."));
		String spath = Config.get_TEMP_DATA_LOCATION(); // 获取文件的地址
		// The archive is expected at temp location plus file name, and it is extracted into a
		// folder named by the part before the last dot: "book.zip" unpacks into "<temp>/book/". A
		// name with no dot makes lastIndexOf return -1, so the substring above throws.
		String sFullpath = spath + s;
		String sZippath = spath + sUnzip + "/";
		// The target folder is created before extraction so UnZipFolder has somewhere to write.
		FileAccess.MakeDir(sZippath); // 建立文件夹
		// 实际访问的文件地址
		String sViewPath = Config.Gethtmlviewpath(s, iTabType);
		// The real path is only checked on disk; the view path is the one handed to loadUrl.
		String sViewRealPath = Config.Getfilerealpath(s, iTabType);
		// 尚未解压过时才解压
		if (!FileAccess.IsfileExist(sViewRealPath)) {
			// A failed extraction is only printed, and the page load below still goes ahead.
			try {
				FileAccess.XZip.UnZipFolder(sFullpath, sZippath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		webView.getSettings().setJavaScriptEnabled(false);// 禁用JS
		webView.getSettings().setDefaultTextEncodingName("UTF-8"); // 中文页面编码utf-8
		webView.getSettings().setSupportZoom(true); // 启用缩放
		webView.setFadingEdgeLength(0); // 取消fade的效果

		webView.setVerticalFadingEdgeEnabled(false);// set view of fading edge for
													// vertical scrolling
		webView.setHorizontalFadingEdgeEnabled(false);// set view of fading edge
														// for horizontal
														// scrolling
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);// set file allow access
		webSettings.setPluginsEnabled(true);// can load plug-in
		// Images are then shown only from local files; remote ones are not fetched.
		webSettings.setBlockNetworkImage(true); // 禁止系统网络加载图片

		handle_disableproc = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Body_progressBar_win.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};

		// 截取加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) { // 加载完毕
					Message msg = new Message();
					// The 500 ms delay leaves the finished page visible under the bar briefly; if
					// progress reports 100 more than once, each message just sets GONE again.
					handle_disableproc.sendMessageDelayed(msg, 500);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			/**
			 * 返回true，调用自己的查看图片的功能
			 * */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setClass(ViewContent.this, ViewImage.class);
				intent.putExtra("url", url);
				startActivity(intent);
				// Returning true keeps this WebView on its current page, so every link tap, not
				// just image links, opens ViewImage with the URL.
				return true;
			}
		});

		webView.loadUrl(sViewPath);
		// 读取字体大小
		iCurrentFont = ReadFont();
		// SetFont also writes the value back and refreshes BrowserSettings, so the stored size
		// applies to the page just requested.
		SetFont(iCurrentFont);
		// 设置广告
		ShowAd();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param iFont
	 *            传入的数字
	 * */
	public void SetFont(int iFont) {
		// Levels 1, 2 and 3 map to smaller, normal and larger text. Any other value leaves
		// BrowserSettings.textSize unchanged but is still written and followed by update().
		switch (iFont) {
		case 1:
			BrowserSettings.textSize = TextSize.SMALLER;
			break;
		case 2:
			BrowserSettings.textSize = TextSize.NORMAL;
			break;
		case 3:
			BrowserSettings.textSize = TextSize.LARGER;
			break;
		default:
			break;
		}
		// 字体在这里写进去
		WriteFont(iFont);
		// update() pushes the static textSize to the observers, including this WebView's settings
		// registered in onCreate.
		BrowserSettings.getInstance().update();
	}

	/*****************************************************************************************
	 * 字体大小的菜单的响应
	 * ****************************************************************************************
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.font_1:
			SetFont(1);
			break;
		case R.id.font_2:
			SetFont(2);
			break;
		case R.id.font_3:
			SetFont(3);
			break;
		default:
			break;
		}
		// Returns false even after a font item was handled.
		return false;
	}
}
