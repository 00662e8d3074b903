/*
 * Serves ListView adapters. get either inflates a new row and makes a holder that tags itself onto
 * that row, or reads the holder back from a recycled row's tag. getView then finds each child view
 * once per row and caches it, and the setters use getView.
 */
package com.solririo.module.base.basic.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView row holder: kept in the row view's tag, so a recycled row reuses its views.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflated against parent for its layout params but not attached to it; the ListView adds
        // the row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back, so nothing else may replace the row's tag.
        convertView.setTag(this);
    }

    /**
     * Inflates a new row when convertView is null, otherwise returns the holder of the recycled
     * row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The recycled row is returned as it is, whatever layoutId is passed, so it must come from
        // an earlier call to get.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }
}
