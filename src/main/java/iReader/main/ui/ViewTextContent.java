/*
 * Text page opened by an intent carrying title, updatetime and content extras. It hides the
 * refresh button and fills three text views, with the time turned into a relative age by
 * Config.GetDescripttime.
 */
package iReader.main.ui;

import android.os.Bundle;
import android.widget.TextView;

import iReader.main.dataclass.Config;

/**
 * 文字内容页: 显示一条文字内容的标题, 时间和全文
 */
public class ViewTextContent extends TPage {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewEx(R.layout.textcontent);
		header_refresh_btn.setVisibility(android.view.View.GONE);
		String sTitle = getIntent().getStringExtra("title");
		SetViewTitle(sTitle, 100);
		((TextView) findViewById(R.id.text_title)).setText(sTitle);
		((TextView) findViewById(R.id.text_time)).setText(Config.GetDescripttime(getIntent().getStringExtra("updatetime")));
		((TextView) findViewById(R.id.text_content)).setText(getIntent().getStringExtra("content"));
	}
}
