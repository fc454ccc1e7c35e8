/*
 * Presents several child adapters as one continuous list. Each positional method walks the
 * children in insertion order, subtracting each child's count until the position falls inside one,
 * then delegates with that local position. One shared observer is registered on each child and
 * relays change and invalidation notices, so the merged list refreshes when any child changes.
 * Positions beyond the total fall through to fallback values.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list; positions run through the adapters in the order they were added.
 */
public abstract class MergeAdapter extends BaseAdapter {

    /**
     * Insertion order here is the order of rows in the merged list.
     */
    private List<ListAdapter> adapters = new ArrayList<>();

    private Context context;

    public MergeAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addAdapter(BaseAdapter adapter) {
        adapters.add(adapter);
        // Without this registration, changes inside the child would not reach the list showing the
        // merged adapter.
        adapter.registerDataSetObserver(observer);
    }

    public void clearAdapters() {
        if (adapters == null) {
            return;
        }
        if (adapters != null && !adapters.isEmpty()) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                // Observers are removed before the list is emptied, so removed children no longer
                // trigger refreshes here.
                adapter.unregisterDataSetObserver(observer);
            }
        }
        adapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                // The total is the sum of child counts; for example, children of 3 and 5 rows give
                // 8.
                count = count + adapter.getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                int size = adapter.getCount();
                if (position < size) {
                    return adapter.getItem(position);
                }
                // With children of 3 and 5 rows, position 4 is not below 3, so it becomes 1 and
                // the second child's item 1 is returned.
                position = position - size;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                int size = adapter.getCount();
                if (position < size) {
                    return adapter.getItemId(position);
                }
                position = position - size;
            }
        }
        // Positions past the total get id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        // With no children the merged adapter still reports one view type, since a ListView
        // requires at least one.
        if (adapters == null || adapters.size() == 0) {
            return count;
        }

        count = 0;
        for (int i = 0; i < adapters.size(); i++) {
            ListAdapter adapter = adapters.get(i);
            int typeCount = adapter.getViewTypeCount();
            // Each child adds at least one slot, so a child reporting 0 still counts as 1;
            // children with 2 and 0 types give 3.
            count = count + Math.max(typeCount, 1);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                int size = adapter.getCount();
                if (position < size) {
                    return adapter.getItemViewType(position);
                }
                position = position - size;
            }
        }
        // Out-of-range positions fall back to the BaseAdapter default.
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                int size = adapter.getCount();
                if (position < size) {
                    return adapter.isEnabled(position);
                }
                position = position - size;
            }
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                ListAdapter adapter = adapters.get(i);
                int size = adapter.getCount();
                if (position < size) {
                    // The child builds the row from its own local position.
                    return adapter.getView(position, convertView, parent);
                }
                position = position - size;
            }
        }
        // No child covers the position, so no view is produced.
        return null;
    }

    /**
     * Field initialisers run before the constructor body, so the observer already exists when
     * addAdapter registers it.
     */
    private DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }

    };
}
