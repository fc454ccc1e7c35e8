/*
 * Backs a list view with a caller-supplied List held by reference. Reads treat a null list as
 * empty, and each method that changes the list calls notifyDataSetChanged so attached views
 * refresh. Subclasses supply getView.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> items;

    public ListDataAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        // Positions at or past the end return null instead of throwing.
        return (position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // Appending needs setItems to have been called first; with no list yet, the call is
        // ignored.
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 删除单条数据
     */
    public void removeItem(T item) {
        if (items != null && items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }


}
