/*
 * Holds the items in its own list and inflates one row per item from the layout that getLayoutId
 * returns. On each bind it sets the row click first and then calls convert with the item at that
 * position. setData, addData and clearData change the list and always refresh the whole view with
 * notifyDataSetChanged.
 */
package com.solririo.module.base.basic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solririo.module.base.basic.adapter.ItemViewHolder;
import com.solririo.module.base.basic.adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. A subclass gives the item layout (getLayoutId, or
 * getLayoutRes under its other name) and binds each row in convert, taking the holder either as a
 * RecyclerViewHolder or as an ItemViewHolder.
 */
public abstract class BaseCallbacks<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Owned by the adapter: setData and addData copy the given items in, so later changes to the
     * caller's list are not seen. getData hands out this same list, so edits made through it need
     * a notify.
     */
    protected List<T> data = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public BaseCallbacks(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected int getLayoutId(int viewType) {
        // A subclass must override one of the two; 0 names no layout, so inflating it fails.
        return getLayoutRes(viewType);
    }

    protected int getLayoutRes(int viewType) {
        return 0;
    }

    public void convert(RecyclerViewHolder holder, T item, int position) {
        // The cast holds for holders made by onCreateViewHolder, which are always ItemViewHolder.
        // A subclass that overrides this overload stops the ItemViewHolder one from being called.
        convert((ItemViewHolder) holder, item, position);
    }

    public void convert(ItemViewHolder holder, T item, int position) {
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // The position is the bound one, an index into data even when a wrapping adapter adds
        // header rows. Set before convert, so a subclass may replace the row's click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        convert(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Null for a position outside the data.
     */
    public T getItem(int position) {
        return position < 0 || position >= data.size() ? null : data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    /**
     * A null list just empties the adapter.
     */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends; a null list adds nothing but still refreshes the view.
     */
    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearData();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
