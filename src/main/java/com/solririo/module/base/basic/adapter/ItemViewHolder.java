/*
 * Adds nothing to RecyclerViewHolder, so its view cache and setters behave the same; BaseCallbacks
 * creates every holder as this type.
 */
package com.solririo.module.base.basic.adapter;

import android.view.View;

/**
 * The same holder as RecyclerViewHolder under the name some adapters use.
 */
public class ItemViewHolder extends RecyclerViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
