/*
 * Runs a frame animation on the caller's thread: after SetImages supplies drawable ids, StartAnim
 * (called off the UI thread) posts each frame to the view, then sleeps 150 ms, until interrupted
 * or the ids are cleared.
 */
package iReader.main.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 启动页的动画控件: StartAnim 在调用它的线程中循环切换图片, 直到该线程被打断
 */
public class Loading extends ImageView {
	private static final int FRAME_TIME = 150;
	private int[] imageIds = null;

	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetImages(int[] ids) {
		imageIds = ids;
	}

	public void StartAnim() {
		int iFrame = 0;
		try {
			while (imageIds != null && !Thread.currentThread().isInterrupted()) {
				final int iImage = imageIds[iFrame];
				// setImageResource has to run on the UI thread, so each frame is posted; iImage is
				// a final copy because iFrame keeps changing.
				post(new Runnable() {
					@Override
					public void run() {
						setImageResource(iImage);
					}
				});
				iFrame = (iFrame + 1) % imageIds.length;
				Thread.sleep(FRAME_TIME);
			}
		} catch (InterruptedException e) {
			// 线程被打断, 动画结束
		}
	}
}
