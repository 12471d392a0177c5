/*
 * Stand-in for FloatingSearchView's helpers: a RecyclerView touch listener that intercepts
 * nothing unless a subclass overrides it.
 */
package com.arlib.floatingsearchview.util.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public abstract class OnItemTouchListenerAdapter implements RecyclerView.OnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
