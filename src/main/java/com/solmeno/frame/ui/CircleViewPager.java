/*
 * ViewPager whose swiping can be switched off. While enableScroll is false, both touch handlers
 * return false, so the pager neither claims nor handles drags. It starts disabled because the
 * boolean field defaults to false.
 */
package com.solmeno.frame.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否响应左右滑动的Viewpager
 */
public class CircleViewPager extends ViewPager {

    private boolean enableScroll;

    public CircleViewPager(Context context){
        super(context);
    }
    
    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnableScroll() ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the child views instead of claiming them for a drag.
        return isEnableScroll() ? super.onInterceptTouchEvent(event) : false;
    }

    public boolean isEnableScroll() {
        return enableScroll;
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }
}
