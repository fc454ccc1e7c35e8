package com.cyvorio.teacher.modules.homework.imagepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvorio.teacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片网格：每格一张缩略图和右上角的勾选框。点勾选框经选择监听选中或取消，监听拒绝时不变；
 * 点图片本身由网格的 OnItemClickListener 处理（打开大图）。
 */
public class ImageGridAdapter extends BaseAdapter {

	private final Context context;
	private final DisplayImageOptions displayOptions;
	private ArrayList<ImageBean> images;
	private ImageSelectionListener selectionListener;

	public ImageGridAdapter(Context context, DisplayImageOptions displayOptions) {
		this.context = context;
		this.displayOptions = displayOptions;
	}

	public void setImages(ArrayList<ImageBean> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	public void setSelectionListener(ImageSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so the grid can be shown before setImages is called.
		return images == null ? 0 : images.size();
	}

	@Override
	public ImageBean getItem(int position) {
		// Valid only for positions below getCount; a null list is never indexed because getCount
		// is 0.
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is cached in the tag, so recycled cells skip the findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.multi_images_picker_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.multi_images_picker_item_image);
			holder.check = (ImageView) convertView.findViewById(R.id.multi_images_picker_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageBean imageBean = getItem(position);
		// The default picture is set first so that a recycled cell does not show the previous
		// image while the new one loads.
		holder.image.setImageResource(R.drawable.image_previewer_default);
		ImageLoader.getInstance().displayImage("file://" + imageBean.getPath(), holder.image, displayOptions);
		holder.check.setImageResource(imageBean.isSelected() ? R.drawable.multi_images_picker_title_check_on
				: R.drawable.multi_images_picker_title_check_off);
		// The listener is replaced on every bind, so it always refers to this position's bean.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, check taps are ignored.
				if (selectionListener == null) {
					return;
				}
				// The bean's current flag decides which call is made; the listener is the one that
				// flips it.
				boolean accepted = imageBean.isSelected() ? selectionListener.deselectImage(imageBean)
						: selectionListener.selectImage(imageBean);
				// A rejected change skips the redraw, so the icon stays as it was.
				if (accepted) {
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		ImageView check;
	}
}
