/*
 * Shows the static readme layout without a title bar; requestWindowFeature must come before
 * setContentView.
 */
package iReader.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 说明页: 介绍三种版本的标签页和下载的用法
 */
public class Readme extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.readme);
	}
}
