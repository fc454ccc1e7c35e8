/*
 * Full-screen pager previewing picked images. The list, start page and the "all" flag come from
 * the arguments. The title bar shows "n / total" and a check icon for the current image, and
 * tapping that icon selects or deselects the image through ImageSelectionListener. When "all" is
 * false, deselecting removes the image from the pager, and removing the last one closes the
 * fragment. finish sends the broadcast that ImageGridFragment listens for, so the grid redraws
 * with the new selection.
 */
package com.cyvorio.teacher.modules.homework.imagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays images in a view pager
 * 
 */
public class ImagePagerFragment extends BaseUIFragment<AssignTaskModel> 
		implements ViewPager.OnPageChangeListener {
	private ArrayList<ImageBean> images = null;
	private ImagePagerAdapter pagerAdapter = null;
	private DisplayImageOptions displayOptions = null;
	private ViewPager viewPager = null;
	private ImageView menuView;
	private int position;
	/**
	 * Called without a null check on each tap of the check icon, so it must be set before the view
	 * is shown.
	 */
	private ImageSelectionListener selectionListener = null;
	/**
	 * When false, deselected images are removed from the pager.
	 */
	private boolean showAll = false;

	public void setDisplayOptions(DisplayImageOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setTitleStyle(0);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		viewPager = new ViewPager(getActivity());
		images = getArguments().getParcelableArrayList("datas");
		showAll = getArguments().getBoolean("all");
		position = getArguments().getInt("position");
		pagerAdapter = new ImagePagerAdapter(images);
		viewPager.setAdapter(pagerAdapter);
		// position must be a valid index into images, since updateIndicator reads
		// images.get(position).
		viewPager.setCurrentItem(position, true);
		viewPager.setOnPageChangeListener(this);
		return viewPager;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {

		super.onViewCreatedImpl(view, savedInstanceState);
		menuView = (ImageView) view.findViewById(R.id.title_bar_menu);
		int padding = DensityUtils.dp2px(getActivity(), 14);
		menuView.setPadding(padding, padding, padding, padding);
		menuView.setBackgroundResource(0);
		menuView.setVisibility(View.VISIBLE);
		updateIndicator(position);

		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCurrentImage();
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		BroadcastUtils.sendBroadcast(new Intent("com.cyvorio.teacher.ACTION_CLOSED_FOR_CHANGE"));
	}

	/**
	 * The listener decides: only when selectImage or deselectImage returns true do the icon and
	 * list change.
	 */
	private void toggleCurrentImage() {
		int position = viewPager.getCurrentItem();
		ImageBean imageBean = images.get(position);
		if (imageBean.isSelected()) {
			if (selectionListener.deselectImage(imageBean)) {
				menuView.setImageResource(R.drawable.multi_images_picker_title_check_off);
				if (!showAll) {
					// Example: three images, the second deselected: the list shrinks to two, old
					// page views are dropped and the adapter reloads, and its notifyDataSetChanged
					// resets the title to "n / 2".
					images.remove(imageBean);
					if (images.size() > 0) {
						viewPager.removeAllViews();
						pagerAdapter.setImages(images);
					} else {
						finish();
					}
				}
			}
		} else {
			if (selectionListener.selectImage(imageBean)) {
				menuView.setImageResource(R.drawable.multi_images_picker_title_check_on);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Image loading is paused while a page is dragged or settling and resumed once the pager
		// is idle.
		if (state != ViewPager.SCROLL_STATE_IDLE) {
			ImageLoader.getInstance().pause();
		} else {
			ImageLoader.getInstance().resume();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
	}

	private void updateIndicator(int position) {
		ImageBean imageBean = images.get(position);
		if (imageBean.isSelected()) {
			menuView.setImageResource(R.drawable.multi_images_picker_title_check_on);
		} else {
			menuView.setImageResource(R.drawable.multi_images_picker_title_check_off);
		}
		// Page numbers are 1-based: position 0 of five images reads "1 / 5".
		getTitleBar().setTitle((position + 1) + " / " + images.size());
	}

	public void setSelectionListener(ImageSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/** Adapter for image view pager */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<ImageBean> items = new ArrayList<ImageBean>();

		public ImagePagerAdapter(List<ImageBean> items) {
			// Keeps its own copy, so removals from the fragment's list reach the pager only
			// through setImages.
			this.items.addAll(items);
		}

		public void setImages(List<ImageBean> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ImageView imageView = (ImageView) object;
			((ViewGroup) container).removeView(imageView);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageBean imageBean = items.get(position);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(R.drawable.image_previewer_default);
			ImageLoader.getInstance().displayImage(
					"file://" + imageBean.getPath(), imageView, displayOptions);
			((ViewGroup) container).addView(imageView);
			return imageView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Refreshes the check icon and title after every data change, using the pager's
			// current page.
			updateIndicator(viewPager.getCurrentItem());
		}

		@Override
		public int getCount() {
			return images == null ? 0 : items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after a data change, so removed
			// images disappear.
			return POSITION_NONE;
		}

	}

}
