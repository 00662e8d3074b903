/*
 * List adapter over a List<T> in which every row uses one layout id. getView obtains a ViewHolder
 * through ViewHolder.get, which is given convertView for reuse, records the position and lets the
 * subclass fill the row in convert. addData appends and refreshes, and setData replaces the
 * contents.
 */
package com.solririo.module.base.basic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solririo.module.base.basic.adapter.ViewHolder;
import com.solririo.module.base.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * Position of the row most recently passed to getView. It is overwritten for each row.
     */
    protected int position;
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    protected Bundle extras;
    protected int layoutId;

    protected Context getContext() {
        return context;
    }

    public BaseListAdapter(Context context,int layoutId) {
        this(context, null,layoutId);
    }

    public BaseListAdapter(Context context, List<T> data,int layoutId) {
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        this.data = data;
        // A null list is replaced with an empty ArrayList, so data is never null. A non-null list
        // is held as the same object.
        if (data == null) {
            this.data = new ArrayList<T>();
        }
        extras = new Bundle();
        this.layoutId=layoutId;
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(data) ? 0 : data.size();
    }

    @Override
    public T getItem(int pos) {
        // An index past the end returns null: with 3 items, pos 3 gives null.
        return pos > data.size() - 1 ? null : data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public void addData(List<T> list) {
        // Null or empty lists are ignored, and no refresh is sent.
        if (!ListUtils.isEmpty(list)) {
            data.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public void setData(List<T> list) {
        data.clear();
        // After clear, a non-empty list refreshes through addData. An empty one refreshes here so
        // the cleared list shows.
        if (!ListUtils.isEmpty(list))
            addData(list);
        else {
            this.notifyDataSetChanged();
        }
    }



    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = getViewHolder(pos, convertView, parent);
        // Recorded before convert, so the subclass can read the field while filling the row.
        position=pos;
        convert(holder, getItem(pos), pos);
        return holder.getConvertView();
    }


    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId,position);
    }

}
