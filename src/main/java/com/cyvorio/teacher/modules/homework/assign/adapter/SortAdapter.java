/*
 * Renders a single word entry as a labelled row with a divider that can be shown or hidden. The
 * dividerStart value given at construction decides the divider for every bind.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.WordListResponse;

public class SortAdapter extends SingleItemAdapter<WordListResponse.WordItem> {
	/**
	 * Only zero versus non-zero matters: zero hides the divider and any other value shows it.
	 */
	private int dividerStart = 0;
	public SortAdapter(Context context, BaseAdapter parent, int viewType, WordListResponse.WordItem item, int dividerStart) {
		super(context, parent, viewType, item);
		this.dividerStart = dividerStart;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortHolder holder = null;
		if(convertView == null){
			holder = new SortHolder();
			convertView = View.inflate(context, R.layout.layout_assign_sort_item, null);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(holder);
		}else{
			holder = (SortHolder) convertView.getTag();
		}
		if(dividerStart == 0){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		WordListResponse.WordItem item = getItem(position);
		// When both values are set, wordContent overwrites dimName, so the word text wins. An
		// empty value leaves the label text unchanged.
		if(!TextUtils.isEmpty(item.dimName)){
			holder.label.setText(item.dimName);
		}
		if(!TextUtils.isEmpty(item.wordContent)){
			holder.label.setText(item.wordContent);
		}
		return convertView;
	}
	
	class SortHolder{
		public View divider;
		public TextView label;
	}

}
