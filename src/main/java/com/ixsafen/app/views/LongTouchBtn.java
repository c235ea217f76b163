package com.ixsafen.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 长按连续触发的按钮: while the button is held, the LongTouchListener is called once every `time`
 * milliseconds. A tap released before the first tick calls it once. A touch taken over by a
 * scrolling parent (ACTION_CANCEL) calls it no more.
 */
public class LongTouchBtn extends TextView {

    private LongTouchListener mListener;
    private int mTime;
    private boolean isDown;
    private boolean hasTouched;

    /**
     * Each tick rechecks isDown, so a tick queued when the finger lifts does nothing. Otherwise it
     * reposts itself every mTime ms.
     */
    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (isDown && mListener != null) {
                // Set before the call, so the release knows at least one tick fired and adds no
                // tap call.
                hasTouched = true;
                mListener.onLongTouch();
                postDelayed(this, mTime);
            }
        }
    };

    public LongTouchBtn(Context context) {
        super(context);
    }

    public LongTouchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongTouchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param listener called on each tick while pressed
     * @param time     milliseconds between two ticks
     */
    public void setOnLongTouchListener(LongTouchListener listener, int time) {
        this.mListener = listener;
        this.mTime = time;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so normal pressed state and click handling still apply.
        boolean handled = super.onTouchEvent(event);
        if (mListener == null) {
            // Without a listener the view behaves as a plain TextView.
            return handled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                hasTouched = false;
                // Clears any chain left from an earlier press before starting a new one.
                removeCallbacks(repeatTask);
                // First tick after mTime ms: with 200 ms, a 500 ms hold gives 2 calls and the
                // release adds none.
                postDelayed(repeatTask, mTime);
                break;
            case MotionEvent.ACTION_UP:
                isDown = false;
                removeCallbacks(repeatTask);
                //短按也算一次
                if (!hasTouched) {
                    mListener.onLongTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDown = false;
                removeCallbacks(repeatTask);
                break;
        }
        // Consumes every event once a listener is set, so UP and CANCEL always follow the DOWN
        // here.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view stops ticking even if the finger never lifted.
        isDown = false;
        removeCallbacks(repeatTask);
    }

    public interface LongTouchListener {
        void onLongTouch();
    }
}
