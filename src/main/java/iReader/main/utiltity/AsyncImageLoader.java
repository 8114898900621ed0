/*
 * Returns a cached drawable when one exists; otherwise it starts a thread that fetches and stores
 * the image and delivers it later through the callback. Lookups go to memory, then the images
 * folder, then the network. The Handler binds to the calling thread's Looper, so LoadDrawable must
 * be called on such a thread, normally the UI thread.
 */
package iReader.main.utiltity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import iReader.main.dataclass.Config;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片: 先查内存缓存和本地文件, 没有时在线程中从网络下载并保存到本地, 完成后在界面线程回调
 */
public class AsyncImageLoader {
	public enum EnumImageType {
		Menu
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Soft references let the VM drop images under memory pressure; a cleared entry falls through
	 * to the file check.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoader(Context con) {
	}

	/**
	 * @return 已缓存的图片, 没有时返回 null, 图片下载后通过 callback 返回
	 */
	public Drawable LoadDrawable(EnumImageType type, final String imageUrl, final ImageCallback callback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		final String sFolder = Config.get_TEMP_CONTENTIMG_LOCATION();
		String sFile = sFolder + FileAccess.Filterfilename(imageUrl);
		if (new File(sFile).exists()) {
			Drawable drawable = Drawable.createFromPath(sFile);
			if (drawable != null) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) msg.obj));
				}
				// Runs on the thread that called LoadDrawable, and is called even when the
				// download failed, with a null drawable.
				callback.imageLoaded((Drawable) msg.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = Nethelper.LoadImagefromurlwithStore(sFolder, imageUrl);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}
}
