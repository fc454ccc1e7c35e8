/*
 * Scans the public DCIM and Pictures folders in onProcess, sorts the files newest first and wraps
 * each as an ImageBean. onGet then hands that list to the grid fragment, or shows an empty view.
 * The images field is shared by the grid, the preview and the "完成" button, and selection lives on
 * the beans themselves. Every selection request from the grid and from the pager passes through
 * selectImage and deselectImage here. The grid fragment is committed synchronously before
 * loadData, so gridFragment exists when onGet and onImageClicked use it.
 */
package com.cyvorio.teacher.modules.homework.imagepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.HeaderGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选图页：承载 ImageGridFragment（手机相册 DCIM、Pictures 下的图片），点图打开 ImagePagerFragment 大图。
 * 两页的选择都经本页的规则：最多选 "max" 张（默认1），超出时拒绝并提示。"预览" 只翻看选中的图片。
 * "完成" 把选中的路径交给监听。
 */
public class ImagePickerFragment extends BaseUIFragment<AssignTaskModel>
		implements ImageGridFragment.ImageClickListener {

	public interface OnImagesPickedListener {
		void onImagesPicked(ArrayList<String> paths);
	}

	private ImageGridFragment gridFragment;
	private ArrayList<ImageBean> images = new ArrayList<ImageBean>();
	/**
	 * Comes from argument "max", and is 1 when the key or the whole bundle is missing.
	 */
	private int maxCount;
	private OnImagesPickedListener pickedListener;

	public void setOnImagesPickedListener(OnImagesPickedListener listener) {
		this.pickedListener = listener;
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		maxCount = getArguments() != null ? getArguments().getInt("max", 1) : 1;
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_image_picker, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getTitleBar().setTitle("选择图片");
		getTitleBar().setRightMoreButton("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths are collected in list order, so they arrive newest first.
				ArrayList<String> paths = new ArrayList<String>();
				for (ImageBean image : images) {
					if (image.isSelected()) {
						paths.add(image.getPath());
					}
				}
				if (paths.isEmpty()) {
					ToastHelper.showToast(getActivity(), "请选择图片");
					return;
				}
				// The screen finishes first, and only then is the listener given the paths.
				finish();
				if (pickedListener != null) {
					pickedListener.onImagesPicked(paths);
				}
			}
		});
		view.findViewById(R.id.image_picker_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ImageBean> chosen = new ArrayList<ImageBean>();
				for (ImageBean image : images) {
					if (image.isSelected()) {
						chosen.add(image);
					}
				}
				if (chosen.isEmpty()) {
					ToastHelper.showToast(getActivity(), "请选择图片");
					return;
				}
				// The preview passes only the chosen beans with all set to false, starting at the
				// first one.
				openPager(chosen, false, 0);
			}
		});
		gridFragment = new ImageGridFragment();
		gridFragment.setSlideable(false);
		gridFragment.setItemClickListener(this);
		// commitNow runs the transaction immediately rather than at a later point, so the grid
		// fragment is attached before the load begins.
		getChildFragmentManager().beginTransaction().add(R.id.image_picker_container, gridFragment).commitNow();
		loadData(1);
	}

	@Override
	public DataResult onProcess(int loaderId, int action, Object... params) {
		ArrayList<File> files = new ArrayList<File>();
		// Depth 2 collects files in DCIM itself, in DCIM/A and in DCIM/A/B. Folders below DCIM/A/B
		// are not entered.
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 2);
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 2);
		// 新拍的在前
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The comparison is reversed so that larger lastModified values, the newer files,
				// sort first.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		ArrayList<ImageBean> found = new ArrayList<ImageBean>();
		for (File file : files) {
			found.add(new ImageBean(file.getAbsolutePath()));
		}
		// The whole list is replaced with new beans, so any earlier selection is lost on a reload.
		images = found;
		DataResult result = new DataResult();
		result.parseJsonString("{\"code\":\"0\"}");
		return result;
	}

	private static void collectImages(File dir, ArrayList<File> out, int depth) {
		// A null directory, or one that listFiles cannot read, contributes nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Names are lowercased so ".JPG" matches too. Directories starting with "." are
			// skipped.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				if (depth > 0 && !name.startsWith(".")) {
					collectImages(file, out, depth - 1);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				out.add(file);
			}
		}
	}

	@Override
	public void onGet(int loaderId, int action, DataResult result, Object... params) {
		super.onGet(loaderId, action, result, params);
		if (images.isEmpty()) {
			getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "手机里没有图片");
		} else {
			gridFragment.setImages(images);
		}
	}

	private int selectedCount() {
		int count = 0;
		for (ImageBean image : images) {
			if (image.isSelected()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean selectImage(ImageBean image) {
		// For example, with max 1 and one image already selected, the count 1 is at least 1. A
		// toast reading "最多只能选择1张图片" is shown and the request is rejected.
		if (selectedCount() >= maxCount) {
			ToastHelper.showToast(getActivity(), "最多只能选择" + maxCount + "张图片");
			return false;
		}
		image.setSelected(true);
		return true;
	}

	@Override
	public boolean deselectImage(ImageBean image) {
		// Deselection is always accepted.
		image.setSelected(false);
		return true;
	}

	/**
	 * 网格的位置含表头那一行（每列一格），减去后才是图片的序号。
	 */
	@Override
	public void onImageClicked(int position) {
		HeaderGridView grid = (HeaderGridView) gridFragment.getView().findViewById(R.id.gridGallery);
		// For example, one header row in a 3-column grid puts the first image at position 3, so a
		// tap at position 5 gives index 2. Taps on the header give a negative index and are
		// ignored.
		int index = position - grid.getHeaderViewCount() * grid.getNumColumns();
		if (index < 0 || index >= images.size()) {
			return;
		}
		openPager(images, true, index);
	}

	/** all: every image (a grid tap); else the chosen ones only (预览), and deselecting drops a page */
	private void openPager(ArrayList<ImageBean> datas, boolean all, int position) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("datas", datas);
		bundle.putBoolean("all", all);
		bundle.putInt("position", position);
		// The pager fragment is created through the framework factory with the list, the mode and
		// the start position as arguments.
		ImagePagerFragment pager = (ImagePagerFragment) newFragment(getActivity(), ImagePagerFragment.class, bundle);
		// The pager uses this fragment's rules, so the maximum count also applies there.
		pager.setSelectionListener(this);
		showFragment(pager);
	}
}
