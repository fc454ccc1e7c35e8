/*
 * A Parcelable holding a local image path and its selection flag. writeToParcel writes the path
 * and then one byte for the flag, and the Parcel constructor reads them back in that same order.
 */
package com.cyvorio.teacher.modules.homework.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张本地图片：文件路径和是否被选中。选中状态由选择监听（ImageSelectionListener）在接受时改变。
 */
public class ImageBean implements Parcelable {

	private String path;
	private boolean selected;

	public ImageBean(String path) {
		this.path = path;
	}

	protected ImageBean(Parcel in) {
		path = in.readString();
		// Any nonzero byte reads back as selected. This read order must match the write order in
		// writeToParcel.
		selected = in.readByte() != 0;
	}

	/** 本地文件路径，显示时加 "file://" */
	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	/**
	 * Parcelable requires this CREATOR to rebuild beans and typed arrays from a Parcel.
	 */
	public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
		@Override
		public ImageBean createFromParcel(Parcel in) {
			return new ImageBean(in);
		}

		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}
	};
}
