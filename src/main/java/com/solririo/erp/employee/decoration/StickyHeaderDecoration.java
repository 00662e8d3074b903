/*
 * Draws section headers and thin dividers above RecyclerView rows, and keeps the current section's
 * header pinned at the top. Rows whose position is a key in the header map get a header-sized gap;
 * other rows get a divider-sized gap. onDraw paints into those gaps and onDrawOver paints the
 * sticky header over the list. setHeaderHeight and setHeaderTitles must be called before layout,
 * since headerHeight starts at 0 and the map starts empty. The sticky header needs a
 * LinearLayoutManager.
 */
package com.solririo.erp.employee.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.solririo.erp.employee.R;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * This is 0 until setHeaderHeight is called. With 0, header rows get no gap and no visible
     * header.
     */
    private int headerHeight;
    /**
     * Keys are positions of the first row of each section, and values are the titles shown above
     * them.
     */
    private Map<Integer, String> headerTitles = new HashMap<>();
    private Paint textPaint;
    private Paint headerPaint;
    private Paint leftPaint;
    private int spacing;
    /**
     * textHeight and textBottom come from the font metrics. They are used to centre the title
     * vertically in a header.
     */
    private float textHeight;
    private float textBottom;
    private boolean stickyEnabled = true;
    private Context context;

    private Drawable dividerDrawable;
    private int dividerHeight;

    public StickyHeaderDecoration(Context context, @ColorInt int color, @Dimension float spacing, @Dimension float dividerHeight) {
        this.dividerDrawable = new ColorDrawable(color);

        // COMPLEX_UNIT_PX returns the value as given, so spacing and dividerHeight are taken as
        // pixels.
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                spacing,
                context.getResources().getDisplayMetrics());

        this.dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                dividerHeight,
                context.getResources().getDisplayMetrics());

        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // The text size is 34 in pixel units, so it does not scale with screen density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 34, context.getResources().getDisplayMetrics()));
        textPaint.setColor(context.getResources().getColor(R.color.font_4d4d4d));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        textBottom = fontMetrics.bottom;

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(context.getResources().getColor(R.color.bg_f9f9f9));

        leftPaint = new Paint();
        leftPaint.setAntiAlias(true);
        leftPaint.setColor(context.getResources().getColor(R.color.bg_f5f5f5));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawHeadersAndDividers(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (stickyEnabled) {
            //粘性title
            int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) return;

            String title = getTitle(pos);
            if (TextUtils.isEmpty(title)) return;

            boolean drawAbove = false;
            // When the next row starts a different section, the pinned header has to be pushed up
            // by the incoming one. This happens once the first visible row's bottom rises above
            // headerHeight. For example, with headerHeight 80 and row bottom 50, the canvas shifts
            // by 50 - 80 = -30.
            if (getTitle(pos + 1) != null && !title.equals(getTitle(pos + 1))) {
                View v = parent.findViewHolderForAdapterPosition(pos).itemView;
                int bottom = v.getTop() + v.getMeasuredHeight();
                if (bottom < headerHeight) {
                    // Saving before translating lets the restore at the end undo the shift, so
                    // later drawing is not offset.
                    c.save();
                    drawAbove = true;
                    c.translate(0, v.getTop() + v.getMeasuredHeight() - headerHeight);
                }
            }

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            // The sticky header is anchored to the parent's top padding, not to any row.
            final int top = parent.getPaddingTop();
            final int bottom = top + headerHeight;

            final int leftWidth = context.getResources().getDimensionPixelOffset(R.dimen.x12);

            c.drawRect(left, top, right, bottom, headerPaint);
            c.drawRect(left, top, left + leftWidth, bottom, leftPaint);

            float textLeft =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            // The baseline centres the text: for example bottom 80, headerHeight 80, textHeight 40
            // and textBottom 10 give 80 - 20 - 10 = 50.
            float baseline = bottom - ((headerHeight - textHeight) / 2) - textBottom;
            c.drawText(title, textLeft, baseline, textPaint);

            if (drawAbove) c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Offsets look up the adapter position, while drawHeadersAndDividers uses the layout
        // position. Both must be keys in the same map for the gap and the header to line up.
        int pos = parent.getChildViewHolder(view).getAdapterPosition();
        if (headerTitles.containsKey(pos)) {
            //for sticky headers - common space is a header height
            outRect.set(0, headerHeight, 0, 0);
        } else {
            //for normal headers - common space is for a divider height
            outRect.set(0, dividerHeight, 0, 0);
        }
    }

    /**
     * Walks backward from position to the nearest header key and returns that section's title. It
     * returns null if no key is at or before the position; for keys {0,5}, position 7 resolves to
     * key 5.
     */
    private String getTitle(int position) {
        String title = null;

        int index = position;
        while (index > -1) {
            if (headerTitles.containsKey(index)) {
                title = headerTitles.get(index);
                break;
            }
            index--;
        }

        return title;
    }

    private void drawHeadersAndDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int leftWidth = context.getResources().getDimensionPixelOffset(R.dimen.x12);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                    .getLayoutParams();

            if (headerTitles.containsKey(params.getViewLayoutPosition())) {

                // The header is drawn in the gap above the row, just above its top margin, and is
                // the same height that getItemOffsets reserved.
                final int top = view.getTop() - params.topMargin - headerHeight;
                final int bottom = top + headerHeight;
                c.drawRect(left, top, right, bottom, headerPaint);
                c.drawRect(left, top, left + leftWidth, bottom, leftPaint);

                float textLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                float baseline = bottom - ((headerHeight - textHeight) / 2) - textBottom;
                c.drawText(headerTitles.get(params.getViewLayoutPosition()), textLeft, baseline, textPaint);
            } else {
                // Non-header rows get a bar of dividerHeight in the gap above them, drawn with the
                // colour given at construction.
                final int top = view.getTop() - params.topMargin - dividerHeight;
                final int bottom = top + dividerHeight;
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }

    /**
     * The entries are copied into the existing map, so later changes to the caller's map have no
     * effect here.
     */
    public void setHeaderTitles(Map<Integer, String> headerTitles) {
        this.headerTitles.clear();
        this.headerTitles.putAll(headerTitles);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }
}
