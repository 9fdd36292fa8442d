/*
 * A view pager with touch handling switched off, so users cannot swipe between pages and page
 * changes have to come from code.
 */
package cn.rongcloud.rce.kit.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.rong.imkit.plugin.image.HackyViewPager;

public class NoScrollViewPager extends HackyViewPager{
    /**
     * Never reassigned in this class, so both touch overrides always return false.
     */
    private boolean noScroll = true;
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
