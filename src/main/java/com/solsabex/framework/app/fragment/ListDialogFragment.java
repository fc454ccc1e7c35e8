/*
 * Shows a plain Dialog with an optional title and a ListView of menu items, one TextView per row.
 * The title, items and click listener are held in fields that are set before showing and read when
 * the dialog is built. Tapping a row forwards the click to the listener, if there is one, then
 * dismisses the dialog.
 */
package com.solsabex.framework.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;

import java.util.List;

/**
 * 菜单列表对话框
 */
public class ListDialogFragment extends DialogFragment {

    /**
     * 菜单项
     */
    public static class MenuItem {
        public int id;
        /** 图标资源，<=0 为无图标 */
        public int icon;
        public String title;
        public String desc;

        public MenuItem() {
        }

        public MenuItem(int id, int icon, String title, String desc) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.desc = desc;
        }
    }

    private String title;
    private List<MenuItem> items;
    private AdapterView.OnItemClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<MenuItem> items, AdapterView.OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // An empty or null title leaves the dialog without one.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        ListView listView = new ListView(getActivity());
        ListDataAdapter<MenuItem> adapter = new ListDataAdapter<MenuItem>(getActivity()) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses the recycled row when it is a TextView.
                TextView textView = view instanceof TextView ? (TextView) view : new TextView(context);
                MenuItem item = getItem(position);
                float dp = context.getResources().getDisplayMetrics().density;
                // Padding is 16 dp by 12 dp converted to pixels: at density 2 that is 32 and 24.
                textView.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
                // With a description the row reads title, two spaces, description; otherwise it
                // shows just the title.
                textView.setText(TextUtils.isEmpty(item.desc) ? item.title : item.title + "  " + item.desc);
                // The icon goes on the left; any value of 0 or less becomes 0, which sets no
                // drawable.
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon > 0 ? item.icon : 0, 0, 0, 0);
                return textView;
            }
        };
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                // Dismissal uses the state-loss variant so it does not throw when the activity
                // state is already saved.
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(listView);
        return dialog;
    }
}
