/*
 * Keeps one shared text size for reader WebViews. Each WebSettings is wrapped in an Observer that
 * copies the static textSize and is applied at once when it registers. update calls setChanged
 * because notifyObservers does nothing without it.
 */
package iReader.main.ui;

import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;

import java.util.Observable;
import java.util.Observer;

/**
 * 阅读页 WebView 的共用设置: 改变 textSize 后调用 update, 所有登记的 WebSettings 一起更新
 */
public class BrowserSettings extends Observable {
	public static TextSize textSize = TextSize.NORMAL;
	private static BrowserSettings instance = null;

	public static BrowserSettings getInstance() {
		if (instance == null) {
			instance = new BrowserSettings();
		}
		return instance;
	}

	public void addObserver(final WebSettings settings) {
		Observer observer = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				settings.setTextSize(textSize);
			}
		};
		addObserver(observer);
		observer.update(this, null);
	}

	public void update() {
		setChanged();
		notifyObservers();
	}
}
