/*
 * Opens a single image URL in a zoomable WebView with the header refresh button hidden. A URL with
 * "data" after its first character is treated as local: the rest of the string from "data" onward
 * must exist as a file, or a "not found" toast is shown. Any other URL is loaded from the network
 * after a toast saying so.
 */
package iReader.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iReader.main.utiltity.FileAccess;

public class ViewImage extends Activity {
	private String sImageURL;
	WebView webView;
	Button imageButton;
	ProgressBar progressbar;
	TextView textView;
	RelativeLayout relaytive_layout;
	Handler handler_update = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.readerimage);
		textView = (TextView) findViewById(R.id.header_title);
		textView.setText("喷嚏UC   查看图片");
		imageButton = (Button) findViewById(R.id.header_refresh_btn);
		imageButton.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.view_image);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		sImageURL = getIntent().getStringExtra("url");
		// 通过组合成动态的url地址，然后访问url地址
		int iFindData = sImageURL.indexOf("data");
		if (iFindData > 0) { // 判断是否有图片
			// 获取文件的实际名字
			String sRealPath = sImageURL.substring(iFindData,
					sImageURL.length());
			if ((sRealPath.length() > 1) && (FileAccess.IsfileExist(sRealPath))) {
				webView.loadUrl(sImageURL);
			} else {
				Toast.makeText(this, "找不到图片", Toast.LENGTH_LONG).show();
			}
		} else {
			// 从网络加载
			Toast.makeText(this, "正在从网络中下载", Toast.LENGTH_SHORT).show();
			webView.loadUrl(sImageURL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
