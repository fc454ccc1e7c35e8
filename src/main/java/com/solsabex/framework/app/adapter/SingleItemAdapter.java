/*
 * Wraps one fixed item as a one-row adapter with a caller-chosen view type, keeping a reference to
 * another adapter that callers read back through getAdapter; subclasses supply getView.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class SingleItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected BaseAdapter adapter;
    protected int viewType;
    protected T item;

    public SingleItemAdapter(Context context, BaseAdapter adapter, int viewType, T item) {
        this.context = context;
        this.adapter = adapter;
        this.viewType = viewType;
        this.item = item;
    }

    @Override
    public int getCount() {
        // Always exactly one row, whatever the item, even null.
        return 1;
    }

    @Override
    public T getItem(int position) {
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }
}
