/*
 * Shows a list of classes and records the teacher's picks in selectedClasses, a list kept apart
 * from the adapter's items. Tapping a row adds or removes its class and refreshes the list.
 * setItems selects the class automatically when exactly one is given, and callers can select a
 * class with selectItem. Rows whose submitStatus is 0 are disabled and show a status label, and
 * the tap handler ignores them.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.solsabex.framework.utils.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectAdapter extends ListDataAdapter<ClassInfoItem> {

	public ClassSelectAdapter(Context context) {
		super(context);
	}

	/**
	 * Membership is tested with contains, so it relies on ClassInfoItem's equals; addSelected
	 * keeps the list free of duplicates.
	 */
	private ArrayList<ClassInfoItem> selectedClasses = new ArrayList<ClassInfoItem>();

	public void selectItem(ClassInfoItem item) {
		addSelected(item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_makeout_questions_class_item, null);
			holder = new ClassHolder();
			holder.studentCountText = (TextView) convertView.findViewById(R.id.confirm_makequestion_grade);
			holder.classNameText = (TextView) convertView.findViewById(R.id.confirm_makequestion_class);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_class_selected);
			holder.itemView = convertView.findViewById(R.id.confirm_makeout_question_class);
			holder.photoView = (ImageView) convertView.findViewById(R.id.confirm_class_photo);
			holder.submitStatus = (TextView)convertView.findViewById(R.id.class_submit_status);
			convertView.setTag(holder);
		} else {
			holder = (ClassHolder) convertView.getTag();
		}
		final ClassInfoItem item = getItem(position);
		// Shows studentCount inside fixed surrounding text.
		holder.studentCountText.setText("共" + item.studentCount + "人");
		holder.classNameText.setText(item.className);
		if (item.image != null) {
			ImageLoader.getInstance().displayImage(item.image, holder.photoView, R.drawable.icon_class_default, new ImageLoadListener());
		} else {
			holder.photoView.setImageResource(R.drawable.icon_class_default);
		}
		// Both branches set the selected state, so a recycled row does not keep the previous
		// class's highlight.
		if (selectedClasses.contains(item)) {
			holder.studentCountText.setSelected(true);
			holder.classNameText.setSelected(true);
			holder.selectedIcon.setSelected(true);
		} else {
			holder.studentCountText.setSelected(false);
			holder.classNameText.setSelected(false);
			holder.selectedIcon.setSelected(false);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
       			// Disabled rows (submitStatus 0) skip this block, so they cannot be toggled, and a
       			// class already selected stays selected.
       			if (view.isEnabled()) {
					if (selectedClasses.contains(item)) {
						selectedClasses.remove(item);
					} else {
						addSelected(item);
					}
					notifyDataSetChanged();
				}
			}
		});
		// Only status 0 disables the row. Status 1 and any other value leave it enabled with the
		// label hidden, so the first and last branches act the same.
		if(item.submitStatus == 1){
			holder.submitStatus.setVisibility(View.GONE);
			holder.itemView.setEnabled(true);
			holder.selectedIcon.setEnabled(true);
			holder.classNameText.setEnabled(true);
		}else if(item.submitStatus == 0){
			holder.submitStatus.setVisibility(View.VISIBLE);
			holder.itemView.setEnabled(false);
			holder.selectedIcon.setEnabled(false);
			holder.classNameText.setEnabled(false);
		}else{
			holder.submitStatus.setVisibility(View.GONE);
			holder.itemView.setEnabled(true);
			holder.selectedIcon.setEnabled(true);
			holder.classNameText.setEnabled(true);
		}
		return convertView;
	}

	@Override
	public void setItems(List<ClassInfoItem> items) {
		// With exactly one class, that class is selected before the items are stored; selections
		// from earlier calls are kept, not cleared.
		if (items != null && items.size() == 1) {
			addSelected(items.get(0));
		}
		super.setItems(items);
	}

	private void addSelected(ClassInfoItem item) {
		if (!selectedClasses.contains(item)) {
			this.selectedClasses.add(item);
		}
	}

	private class ClassHolder {
		TextView studentCountText;
		TextView classNameText;
		ImageView selectedIcon;
		View itemView;
		ImageView photoView;
		TextView submitStatus;
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes which rows show as
	 * selected.
	 */
	public ArrayList<ClassInfoItem> getSelectedClasses() {
		return selectedClasses;
	}
}
