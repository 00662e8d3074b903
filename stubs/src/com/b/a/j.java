/*
 * A small working replacement of SlideAndDragListView (under the names the app uses): a ListView
 * whose rows offer, on a long press, the menu given for the row's adapter view type, laid over the
 * right end of the row; the pressed button is reported to the listener j.e, and the menu closes
 * unless the listener answers 0 (keep it open).
 */
package com.b.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class j extends ListView implements AdapterView.OnItemLongClickListener {

    /** OnMenuItemClickListener; returns 0 to keep the menu open, 1 to close it. */
    public interface e {
        int a(View v, int itemPosition, int buttonPosition, int direction);
    }

    private List<g> menus;
    private e menuItemClickListener;
    private PopupWindow menuWindow;

    public j(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public j(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public j(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemLongClickListener(this);
    }

    public void setMenu(List<g> menus) {
        this.menus = menus;
    }

    public void setOnMenuItemClickListener(e listener) {
        menuItemClickListener = listener;
    }

    /**
     * SlideAndDragListView reveals a row's menu by swiping the row sideways and uses a long press
     * to drag the row to a new place; here a long press opens the menu as a popup and rows are
     * never dragged.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View row, final int position, long id) {
        if (menus == null) {
            return false;
        }
        int viewType = parent.getAdapter().getItemViewType(position);
        g menu = null;
        for (g m : menus) {
            if (m.viewType == viewType) {
                menu = m;
            }
        }
        if (menu == null || menu.items.isEmpty()) {
            return false;
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int totalWidth = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            final h item = menu.items.get(i);
            final int buttonPosition = i;
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            button.setBackground(item.background);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int answer = menuItemClickListener == null ? 1
                            : menuItemClickListener.a(row, position, buttonPosition, item.direction);
                    if (answer != 0) {
                        menuWindow.dismiss();
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(item.width, row.getHeight()));
            totalWidth += item.width;
        }
        menuWindow = new PopupWindow(buttons, totalWidth, row.getHeight(), true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuWindow.setOutsideTouchable(true);
        menuWindow.showAsDropDown(row, row.getWidth() - totalWidth, -row.getHeight());
        return true;
    }
}
