/*
 * A relative layout that, once SetMsgHandler has given it a handler, posts an empty message to
 * that handler 6 seconds after each touch-down inside it. Touches are still passed on normally.
 */
package iReader.main.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeActivity extends RelativeLayout {

	private Handler handler_sendmessage = null;
	public MyRelativeActivity(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyRelativeActivity(Context context) {

		super(context);

	}
	
	void SetMsgHandler(Handler handler)
	{
		handler_sendmessage = handler;
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Each press queues its own delayed message, so the handler receives one message per
		// touch-down.
		if (action == MotionEvent.ACTION_DOWN)
		{
			// notify the handler 6 seconds after a touch starts
			if (handler_sendmessage != null)
			{
				Message msg = new Message();
				handler_sendmessage.sendMessageDelayed(msg, 6000);
				
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	

}
