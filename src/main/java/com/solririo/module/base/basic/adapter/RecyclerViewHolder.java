/*
 * Looks up a row's child views by id through getView, which keeps each found view in a SparseArray
 * keyed by id. The setters all go through getView. The first call for an id searches the row, and
 * later calls read the cache.
 */
package com.solririo.module.base.basic.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView row holder that finds its views once and keeps them. findView and getItemView
 * are other names for getView and getRootView.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * An id that is not found is stored as null, which reads back as a miss, so such ids are
     * searched again on every call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View findView(int id) {
        return getView(id);
    }

    public View getRootView() {
        return itemView;
    }

    public View getItemView() {
        return getRootView();
    }

    /**
     * The id must name a TextView, or the cast throws ClassCastException.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
    }

    /**
     * Hidden views are GONE.
     */
    public void setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
