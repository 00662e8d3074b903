/*
 * TextView that draws its text rotated 45 degrees about its centre and then shifted by offsets
 * taken from dimension resources. Measurement and layout are unchanged; only drawing is affected.
 * It has only the XML-inflation constructor.
 */
package com.solririo.erp.employee.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.solririo.erp.employee.R;

public class RotateTextView extends AppCompatTextView {
    private int offsetX;
    private int offsetY;
    private int rotationAngle = 45;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        offsetX = context.getResources().getDimensionPixelOffset(R.dimen.x5);
        // Negated, so the text is shifted by the y20 dimension toward negative y.
        offsetY = context.getResources().getDimensionPixelOffset(R.dimen.y20) * -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation and translation from leaking into later drawing on
        // the same canvas.
        canvas.save();
        canvas.rotate(rotationAngle, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
        // The translation comes after the rotation, so the offsets apply along the rotated axes,
        // not the screen axes.
        canvas.translate(offsetX, offsetY);//位置调节
        super.onDraw(canvas);
        canvas.restore();
    }
}
