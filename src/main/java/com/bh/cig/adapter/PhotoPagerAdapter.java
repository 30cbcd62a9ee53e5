/*
 * Builds one ViewPager page per RecordPhoto and records which photos were added or deleted. Each
 * constructor appends an empty RecordPhoto as a placeholder and then calls createView, which
 * inflates a page for every entry in photoList. A page with a path shows a downscaled,
 * EXIF-rotated bitmap and a delete button; a page without one shows a default image. addPhoto and
 * each delete click change photoList, addList and delList, rebuild every page and call
 * notifyDataSetChanged.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bh.cig.R;
import com.bh.cig.entity.RecordPhoto;
import com.bh.cig.view.HomeImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter{
	
	/**
	 * Target box for decodeBitmap in pixels. These are floats, so the size ratios use floating
	 * division before ceil.
	 */
	public static final float DISPLAY_WIDTH = 330;
	
	public static final float DISPLAY_HEIGHT = 310;
	
	private List<RecordPhoto> addList = new ArrayList<RecordPhoto>();
	
	/**
	 * Only deleted photos with a nonzero id land here, so photos that never had an id are not
	 * queued.
	 */
	private List<RecordPhoto> delList = new ArrayList<RecordPhoto>();
	
	private List<View> photoViews;
	
	private List<RecordPhoto> photoList;
	
	private LayoutInflater inflater;
	
	public PhotoPagerAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.photoList = new ArrayList<RecordPhoto>();
		photoList.add(new RecordPhoto());
		createView();
	}
	
	public PhotoPagerAdapter(Context context,List<RecordPhoto> photoList) {
		this.inflater = LayoutInflater.from(context);
		// The placeholder goes onto the caller's own list, not a copy, so that list grows by one
		// entry.
		if(photoList == null) photoList = new ArrayList<RecordPhoto>();
		photoList.add(new RecordPhoto());
		this.photoList = photoList;
		createView();
	}
	
	private void createView() {
		if(photoList == null) return;
		if(photoViews == null) {
			photoViews = new ArrayList<View>();
		} else {
			photoViews.clear();
		}
		for(final RecordPhoto photo : photoList) {
			View view = inflater.inflate(R.layout.spot_image_view, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.item_imageView);
			HomeImageView delButton = (HomeImageView) view.findViewById(R.id.del_button);
			// An entry with a null or empty path, such as the placeholder, gets the default image
			// and a hidden delete button.
			if(!TextUtils.isEmpty(photo.getPath())) {
				imageView.setImageURI(Uri.parse(photo.getPath()));
				imageView.setImageBitmap(decodeBitmap(photo.getPath()));
				imageView.setBackgroundColor(Color.TRANSPARENT);
				delButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a photo with a nonzero id is queued in delList; either way the
						// photo leaves addList and photoList, and the pages are built anew.
						if(photo.getId() != 0) {
							delList.add(photo);
						}
						if(addList.contains(photo)) {
							addList.remove(photo);
						}
						if(photoList.contains(photo)) {
							photoList.remove(photo);
							createView();
							notifyDataSetChanged();
						}
					}
				});
			} else {
				imageView.setImageResource(R.drawable.reocrd_defult_image_bg);
				delButton.setVisibility(View.GONE);
			}
			photoViews.add(view);
		}
	}
	
	public void addPhoto(RecordPhoto photo) {
		// Inserting at size-1 keeps the placeholder last. For [a, b, placeholder], size is 3, so
		// the new photo lands at index 2. The pages are then built anew, one per photo.
		int size = photoList.size()-1;
		photoList.add(size, photo);
		addList.add(photo);
		createView();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// After each createView this equals photoList.size(), placeholder included, so two photos
		// give three pages.
		return photoViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/** createView replaces every page's view on a change, so a page shown before is never kept. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(photoViews.get(position));
		return photoViews.get(position);
	}
	

	/***
	 * 
	 * @return 按比例解析之后产生的图片
	 */
	private Bitmap decodeBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, so the sample size is known before any
		// pixels are decoded.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int wRatio = (int) Math.ceil(op.outWidth / DISPLAY_WIDTH);
		int hRatio = (int) Math.ceil(op.outHeight / DISPLAY_HEIGHT);
		// Sampling applies only when both sides exceed the box. A 1320x620 image gives wRatio 4
		// and hRatio 2, so inSampleSize is 4. A 1000x200 image gives hRatio 1 and is decoded at
		// full size.
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		op.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, op);
		try {
			ExifInterface exif = new ExifInterface(path);
			// 检查该路径下图片的摆放角度（以正常拍摄EXIF信息为1，以正常拍摄情况在逆时针旋转90°时EXIF信息为6，顺时针为8，倒置为3）
			int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int degree = 0;
			if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree != 0 && bmp != null) {
				// 旋转图片
				Matrix m = new Matrix();
				m.postRotate(degree);
				// For 90 and 270 the rotated bitmap has width and height swapped. The source is
				// recycled because only the rotated copy is returned.
				Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				return rotated;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Both getters return the live lists, so callers see later changes and can alter them.
	 */
	public List<RecordPhoto> getAddList() {
		return addList;
	}
	
	public List<RecordPhoto> getDelList() {
		return delList;
	}
}
