/*
 * Shows car models in rows, each with a name, a picture and an arrow. Models come in through add
 * and are removed by clear, and both redraw; getList returns the live list itself. Pictures are
 * fetched through AsyncImageLoader. The image view's tag is set to the wanted URL, so a result
 * that arrives late only lands on the row still asking for it. The flag given to the constructor
 * decides, for every row, whether the arrow is shown.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Demio;
import com.bh.framework.network.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CarTypeConciseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Demio> list;
	/**
	 * When true, getView hides the arrow with GONE; when false, it shows the arrow.
	 */
	private boolean isVisible = false;
	private boolean isPrice = false;

	public CarTypeConciseAdapter(Context c, boolean bVisible) {
		this.context = c;
		this.isVisible = bVisible;
		this.list = new ArrayList<Demio>();
	}

	public void setIsPrice(boolean isPrice) {
		this.isPrice = isPrice;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Demio getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * add list
	 * 
	 * @param list
	 */
	public void add(List<Demio> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 获取车型list
	 */
	public List<Demio> getList() {
		return list;
	}

	/**
	 * clear
	 */
	public void clear() {
		if (null != this.list) {
			this.list.clear();
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView img;
		public TextView nameView;
		public ImageView jianTouImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Demio demio = list.get(position);
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_car_type_concise, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.imageview_car_type);
			viewHolder.jianTouImg = (ImageView) convertView
					.findViewById(R.id.imageview_arrow_left);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.car_name_view);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(demio.getName());

		// load pic
		String imgUrl = demio.getCarImg();
		viewHolder.img.setImageResource(R.drawable.car_default);

		if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://")
				&& (imgUrl.endsWith(".png") || imgUrl.endsWith(".jpg"))) {

			if (imgUrl != null && URLUtil.isHttpUrl(imgUrl)) {

				final ViewHolder holder = viewHolder;
				// load pic
				holder.img.setTag(imgUrl);
				Bitmap bitmap = AsyncImageLoader.loadDrawable(imgUrl,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imgUrl) {
								// The tag holds the last URL requested for this view. A mismatch
								// means the row now shows another model, so the bitmap is dropped.
								String url = (String) holder.img.getTag();

								if (url.equals(imgUrl)) {
									holder.img.setImageBitmap(imageDrawable);
								}
							}
						});

				// A bitmap returned straight from loadDrawable is drawn at once, with no wait for
				// the callback.
				if (bitmap != null) {
					viewHolder.img.setImageBitmap(bitmap);
				}
			}
		}
		if (isVisible) {
			viewHolder.jianTouImg.setVisibility(View.GONE);
		} else {
			viewHolder.jianTouImg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
