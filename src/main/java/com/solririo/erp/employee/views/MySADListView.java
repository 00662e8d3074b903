/*
 * Subclass of j that overrides only measurement. It passes j a height spec of AT_MOST with a very
 * large size, so the height is bounded only by what j measures for its content.
 */
package com.solririo.erp.employee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.b.a.j;

public class MySADListView extends j {
    public MySADListView(Context context) {
        super(context);
    }

    public MySADListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySADListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because MeasureSpec packs the mode into the top two bits, leaving 30
        // bits for the size.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
