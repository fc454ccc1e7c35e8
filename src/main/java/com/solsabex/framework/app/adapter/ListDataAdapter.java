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
        // A null list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public T getItem(int arg) {
        if (items == null) {
            return null;
        }
        return (arg >= items.size()) ? null : items.get(arg);
    }

    @Override
    public long getItemId(int arg) {
        // The id is the position, so ids shift when items are removed.
        return arg;
    }

    public void setItems(List<T> items) {
        // The list is kept by reference; later outside changes show only after a notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // Does nothing until setItems has given a non-null list.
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
            // Removes only the first equal element.
            items.remove(item);
            notifyDataSetChanged();
        }
    }


}
