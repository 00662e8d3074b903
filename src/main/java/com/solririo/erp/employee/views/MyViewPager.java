/*
 * ViewPager whose touch paging can be switched off at runtime through setScanScroll. While it is
 * off, the pager neither intercepts touches from its children nor handles them itself, so swipes
 * never change the page. Children still get their events, and pages can still be changed from
 * code.
 */
package com.solririo.erp.employee.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持扫码滑动与否的ViewPager
 */
@SuppressLint("ClickableViewAccessibility")
public class MyViewPager extends ViewPager {
    private boolean scanScrollEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置ViewPager扫码滑动是否可用
     *
     * @param scanScrollEnabled true:可滑动   false:不可滑动
     */
    public void setScanScroll(boolean scanScrollEnabled) {
        this.scanScrollEnabled = scanScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the page content instead of starting a drag.
        if (scanScrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the pager consumes nothing, so the event goes back up to the parent.
        if (scanScrollEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }
}
