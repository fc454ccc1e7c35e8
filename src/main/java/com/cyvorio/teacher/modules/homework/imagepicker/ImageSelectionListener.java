package com.cyvorio.teacher.modules.homework.imagepicker;

/**
 * 选图规则：网格和大图页在选中、取消一张图前都问它。返回 false 表示拒绝，图片的选中状态不变；
 * 接受时由监听者改变 {@link ImageBean#setSelected(boolean)}。
 */
public interface ImageSelectionListener {

	boolean selectImage(ImageBean image);

	boolean deselectImage(ImageBean image);
}
