/*
 * ViewPager whose swiping can be switched off through setPagingEnabled, and which swallows any
 * exception thrown by the superclass touch handling.
 */
package com.zallalin.aplication.template.customComponents;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, or when super throws, the event is reported as unhandled, so the
        // pager neither swipes nor consumes the touch.
        if (pagingEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                // ignored
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touch with the child views instead of the pager.
        if (pagingEnabled) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                // ignored
            }
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
