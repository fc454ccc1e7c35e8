/*
 * Thumbnail grid of a multi-image picker. onViewCreatedImpl sizes the columns to the screen and
 * adds a blank header. It builds the adapter from the display options, image list and click
 * listener held at that moment. So setDisplayOptions and setItemClickListener must come before the
 * view is created, while setImages may come before or after. Item clicks go to the listener, and a
 * local broadcast sent when the pager preview closes makes the grid redraw so selection changes
 * there show up.
 */
package com.cyvorio.teacher.modules.homework.imagepicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.widgets.HeaderGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * Displays image gallery.
 * 
 */
public class ImageGridFragment extends BaseSubFragment implements
		AdapterView.OnItemClickListener {

	/** Grid view */
	private HeaderGridView gridView;

	/** Grid adapter */
	private ImageGridAdapter adapter;

	private DisplayImageOptions displayOptions;

	private ArrayList<ImageBean> images;

	/**
	 * Serves both as the grid's click target and as the adapter's selection listener.
	 */
	private ImageClickListener itemClickListener;
	
	public void setDisplayOptions(DisplayImageOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	public interface ImageClickListener extends ImageSelectionListener {
		public void onImageClicked(int position);
	}

	public void setImages(ArrayList<ImageBean> images) {
		// The old list is cleared in place, so any other holder of it sees it emptied.
		if (this.images != null) {
			this.images.clear();
			this.images = null;
		}
		this.images = images;
		// Before the view exists there is no adapter; the list is handed over in
		// onViewCreatedImpl.
		if (adapter != null)
			adapter.setImages(this.images);
	}
	
	/**
	 * The pager fragment sends this broadcast in finish. Redrawing here shows selections changed
	 * there.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.cyvorio.teacher.ACTION_CLOSED_FOR_CHANGE".equals(intent.getAction())) {
				if (adapter != null) {				
					adapter.notifyDataSetChanged();
				}			
			}
		}
	};

	@Override
	public View onCreateViewImpl(ViewGroup container, Bundle savedInstanceState) {
		// Registered with the view but unregistered only in onDestroyImpl.
		BroadcastUtils.registerLocalReceiver(changeReceiver, new IntentFilter("com.cyvorio.teacher.ACTION_CLOSED_FOR_CHANGE"));
		return View.inflate(getActivity(),
				R.layout.multi_images_picker_grid_layout, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {

		super.onViewCreatedImpl(view, savedInstanceState);

		gridView = (HeaderGridView) view.findViewById(R.id.gridGallery);
		// Columns of 116 dp after a 6 dp margin, rounded down: a 1080 px screen at density 3 gives
		// (1080 - 18) / 348 = 3.
		int count = (getResources().getDisplayMetrics().widthPixels - DensityUtils
				.dp2px(getActivity(), 6)) / DensityUtils.dp2px(getActivity(), 116);
		gridView.setNumColumns(count);
		gridView.setVerticalScrollBarEnabled(false);

		View headerView = new View(getActivity());
		headerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getActivity(), 82)));
		// Blank, unselectable 82 dp header that pushes the first row down.
		gridView.addHeaderView(headerView, null, false);

		adapter = new ImageGridAdapter(getActivity(),
				displayOptions);
		adapter.setSelectionListener(itemClickListener);
		adapter.setImages(images);

		// Stops image loading while the grid is scrolled or flung.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		gridView.setOnScrollListener(listener);

		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		BroadcastUtils.unregisterLocalReceiver(changeReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (itemClickListener != null)
			itemClickListener.onImageClicked(position);
	}

	public void setItemClickListener(ImageClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
