/*
 * Wraps a ListView under a hidden text header and turns the list's own touches and scrolls into
 * two callbacks. Dragging down while the list is at its top shows the header; releasing more than
 * PULL_DISTANCE below the press calls onRefresh. After the user drags upward, reaching the last
 * iAutoFetchIndex rows posts onMore once. bLoading then stays set until the owner calls
 * notifyDidMore, and notifyDidLoad hides the header after a refresh.
 */
package iReader.main.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新和自动加载更多的列表: 在列表顶部下拉后松开调用 onRefresh,
 * 用户把列表滑到最后 iAutoFetchIndex 行以内时调用 onMore
 */
public class PullDownView extends LinearLayout {
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * Distance in touch pixels between press and release; the header text switches at the same
	 * point.
	 */
	private static final int PULL_DISTANCE = 80;

	private OnPullDownListener mListener = null;
	private TextView mHeader;
	private ScrollOverListView mListView;
	private boolean bAutoFetchMore = false;
	private int iAutoFetchIndex = 1;
	private boolean bLoading = false;
	private boolean bScrolledByUser = false;
	private float fDownY = 0;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 12, 0, 12);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView = new ScrollOverListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	public void enableAutoFetchMore(boolean bEnable, int iIndex) {
		bAutoFetchMore = bEnable;
		iAutoFetchIndex = iIndex;
	}

	// 刷新完成
	public void notifyDidLoad() {
		mHeader.setVisibility(View.GONE);
	}

	// 加载更多完成
	public void notifyDidMore() {
		bLoading = false;
		bScrolledByUser = false;
	}

	private boolean IsAtTop() {
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	private void CheckFetchMore() {
		int iCount = mListView.getCount();
		// Example: with 10 rows and iAutoFetchIndex 1, this fires once row 9 is visible.
		// bScrolledByUser keeps programmatic scrolls from fetching, and bLoading blocks repeats
		// until notifyDidMore.
		if (bAutoFetchMore && bScrolledByUser && !bLoading && mListener != null && iCount > 0
				&& mListView.getLastVisiblePosition() >= iCount - iAutoFetchIndex) {
			bLoading = true;
			post(new Runnable() {
				@Override
				public void run() {
					mListener.onMore();
				}
			});
		}
	}

	private class ScrollOverListView extends ListView {
		public ScrollOverListView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			CheckFetchMore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// dy is measured from the last ACTION_DOWN, so it only means something within one
			// gesture; positive means the finger moved down.
			float dy = ev.getY() - fDownY;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (dy < 0) {
					bScrolledByUser = true;
				} else if (IsAtTop()) {
					mHeader.setVisibility(View.VISIBLE);
					mHeader.setText(dy > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mHeader.getVisibility() == View.VISIBLE) {
					mHeader.setVisibility(View.GONE);
					if (dy > PULL_DISTANCE && mListener != null) {
						mListener.onRefresh();
					}
				}
				CheckFetchMore();
				break;
			}
			// The event still reaches ListView, so normal scrolling keeps working alongside the
			// header.
			return super.onTouchEvent(ev);
		}
	}
}
