package com.cyvorio.teacher.base.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 班群信息item: one class of the teacher. Two items are equal when their class ids match.
 */
public class ClassInfoItem extends BaseBean implements Parcelable {
	/** 班级Id */
	public String classId;
	/** 班级名 */
	public String className;
	/** 部落号: the code students type to join the class */
	public String classCode;
	/** 班级头像 */
	public String image;
	/** 学生人数 */
	public int studentCount;
	/** 是否有效 (1 有效) */
	public int isValid;
	/** 班级状态 (0 无学生或未开始) */
	public int status;
	/** 提交状态 (1 可提交, 0 不可提交) */
	public int submitStatus;

	public ClassInfoItem() {
	}

	/**
	 * Fills target from one class object of a class list. Missing strings read as "", missing
	 * numbers as 0.
	 */
	public void parse(ClassInfoItem target, JSONObject json) {
		if (target == null || json == null) {
			return;
		}
		target.classId = json.optString("classID");
		target.className = json.optString("className");
		target.classCode = json.optString("classCode");
		target.image = json.optString("image");
		target.studentCount = json.optInt("studentCount");
		target.isValid = json.optInt("isValid");
		target.status = json.optInt("status");
		target.submitStatus = json.optInt("submitStatus");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ClassInfoItem)) {
			return false;
		}
		return TextUtils.equals(classId, ((ClassInfoItem) o).classId);
	}

	@Override
	public int hashCode() {
		return classId == null ? 0 : classId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(classId);
		dest.writeString(className);
		dest.writeString(classCode);
		dest.writeString(image);
		dest.writeInt(studentCount);
		dest.writeInt(isValid);
		dest.writeInt(status);
		dest.writeInt(submitStatus);
	}

	public static final Creator<ClassInfoItem> CREATOR = new Creator<ClassInfoItem>() {
		@Override
		public ClassInfoItem createFromParcel(Parcel in) {
			ClassInfoItem item = new ClassInfoItem();
			item.classId = in.readString();
			item.className = in.readString();
			item.classCode = in.readString();
			item.image = in.readString();
			item.studentCount = in.readInt();
			item.isValid = in.readInt();
			item.status = in.readInt();
			item.submitStatus = in.readInt();
			return item;
		}

		@Override
		public ClassInfoItem[] newArray(int size) {
			return new ClassInfoItem[size];
		}
	};
}
