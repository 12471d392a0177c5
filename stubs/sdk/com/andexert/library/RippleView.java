/*
 * Stand-in for RippleEffect's RippleView: a layout that is clickable as a whole; a click plays no
 * ripple but, once the click is handled, tells the OnRippleCompleteListener, as the real view
 * does when its ripple ends.
 */
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener onCompletionListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        post(new Runnable() {
            @Override
            public void run() {
                if (onCompletionListener != null) {
                    onCompletionListener.onComplete(RippleView.this);
                }
            }
        });
        return handled;
    }
}
