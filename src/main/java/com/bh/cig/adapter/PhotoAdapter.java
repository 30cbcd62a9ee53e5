/*
 * Feeds a gallery of record photos. With the first two constructors, the last item is an empty
 * RecordPhoto that acts as an add slot: it shows a default background and no delete button, and
 * addPhoto inserts new photos just before it. Edits are tracked in two side lists: addList holds
 * photos added through addPhoto and not removed again, and delList gathers removed photos whose id
 * is non-zero. Callers read both through getAddList and getDelList. decodeBitmap loads each image
 * from app data or a file path, downsamples it toward 500 by 500 and rotates it to match its EXIF
 * orientation.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bh.cig.R;
import com.bh.cig.entity.RecordPhoto;
import com.bh.cig.view.HomeImageView;
import com.bh.framework.utils.BitmapUtils;
import com.bh.framework.utils.Log;
import com.bh.framework.utils.PackageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Target size in pixels for picking the sample size; being a float, the division keeps its
	 * fraction before ceil rounds up.
	 */
	public static final float DISPLAY_WIDTH = 500;

	public static final float DISPLAY_HEIGHT = 500;

	private LayoutInflater inflater;

	private List<RecordPhoto> list = null;
	private List<RecordPhoto> addList = new ArrayList<RecordPhoto>();

	/**
	 * A removed photo with id 0 is not queued here; it only leaves addList and the visible list.
	 */
	private List<RecordPhoto> delList = new ArrayList<RecordPhoto>();

	/**
	 * When false, every row's delete button is hidden.
	 */
	private boolean isShow = true;

	public PhotoAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		list = new ArrayList<RecordPhoto>();
		// This placeholder is the add slot, and addPhoto relies on it staying last.
		list.add(new RecordPhoto());
	}

	public PhotoAdapter(Context context, List<RecordPhoto> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// A null list becomes a new one; a caller's list is used as it is and gets the placeholder
		// added at its end.
		if (list == null) {
			list = new ArrayList<RecordPhoto>();
		}
		list.add(new RecordPhoto());
		this.list = list;
	}

	/**
	 * No placeholder is added here, so the list is shown exactly as given, and addPhoto still
	 * inserts before its last element.
	 */
	public PhotoAdapter(Context context, List<RecordPhoto> list, boolean isShow) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RecordPhoto getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecordPhoto photo = list.get(position);
		Holdler holdler;
		if (convertView == null) {
			holdler = new Holdler();
			convertView = inflater.inflate(R.layout.spot_photo_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT));
			holdler.imageView = (ImageView) convertView
					.findViewById(R.id.item_imageView);
			// Fixed 320 by 310 pixel image with a 20 right and 10 top margin, set once at
			// inflation and kept when the row is reused.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(320,
					310);
			param.rightMargin = 20;
			param.topMargin = 10;
			holdler.imageView.setLayoutParams(param);
			holdler.delButton = (HomeImageView) convertView
					.findViewById(R.id.del_button);
			convertView.setTag(holdler);
		} else {
			holdler = (Holdler) convertView.getTag();
		}
		if (!isShow) {
			holdler.delButton.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(photo.getPath())) {
			holdler.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holdler.imageView
					.setImageBitmap(decodeBitmap(photo.getPath()));
			// A row that showed the add slot may be reused here, so the button is shown again.
			holdler.delButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
			// A new listener is attached on each bind, so a reused row's click acts on its current
			// photo, not on the one it showed before.
			holdler.delButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (photo.getId() != 0) {
						delList.add(photo);
					}
					// Dropping the photo from addList means getAddList no longer reports a photo
					// that was added and then deleted.
					if (addList.contains(photo)) {
						addList.remove(photo);
					}
					// The refresh fires only when something was actually removed, so a click on a
					// row whose photo is already gone changes nothing.
					if (list.contains(photo)) {
						list.remove(photo);
						notifyDataSetChanged();
					}
				}
			});

		} else {
			// Rows with an empty path, such as the add slot, show the default background stretched
			// with FIT_XY.
			holdler.imageView.setImageResource(R.drawable.reocrd_defult_image_bg);
			holdler.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			holdler.delButton.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private Bitmap decodeBitmap(String file){
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass only fills op.outWidth and op.outHeight, and no pixels are allocated.
		op.inJustDecodeBounds = true;
		Bitmap bmp = null;
		Log.e("path="+file);
		
		// Paths starting with photodata are read as bytes through PackageUtils.getFromDataData,
		// and other paths are decoded straight from the file.
		if (file.startsWith("photodata")) {
			byte[] data = PackageUtils.getFromDataData(context, file);
			bmp = BitmapUtils.byte2Bitmap(data, op);
		} else {
			Log.e("decode file");
			bmp = BitmapFactory.decodeFile(file, op);
		}
		
		// A 1600 by 1200 image gives wRatio ceil(3.2)=4 and hRatio ceil(2.4)=3, so inSampleSize
		// becomes 4 and decodes at 400 by 300, while a 1600 by 400 image gives hRatio 1 and is
		// decoded at full size.
		int wRatio = (int) Math.ceil(op.outWidth / DISPLAY_WIDTH);
		int hRatio = (int) Math.ceil(op.outHeight / DISPLAY_HEIGHT);

		Log.i("decodeBitmap  wRatio="+wRatio+"    hRatio="+hRatio);

		// Downsample only when both sides exceed the display size
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		// The second pass decodes the pixels with the chosen sample size and replaces the result
		// of the first pass.
		op.inJustDecodeBounds = false;
		if (file.startsWith("photodata")) {
			byte[] data = PackageUtils.getFromDataData(context, file);
			bmp = BitmapUtils.byte2Bitmap(data, op);
		} else {
			Log.e("decode file");
			bmp = BitmapFactory.decodeFile(file, op);
		}
		
		
		try {
			ExifInterface exifInterface = new ExifInterface(file);
			// A missing orientation tag yields -1, which matches no case, so degree stays 0 and
			// the bitmap is returned as it is.
			int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int degree = 0;
			if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree != 0) {
				if (bmp != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					// For 90 or 270 degrees the width and height swap; the original is then
					// recycled to free its pixels, and only the rotated copy is returned.
					Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
					return bitmap;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public void addPhoto(RecordPhoto photo) {
		int size = list.size();
		// Inserting at size - 1 keeps the add slot last: with [a, slot] the new photo goes to
		// index 1, giving [a, photo, slot].
		list.add(size - 1, photo);
		addList.add(photo);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so it reflects any deletions made afterwards.
	 */
	public List<RecordPhoto> getAddList() {
		return addList;
	}

	public List<RecordPhoto> getDelList() {
		return delList;
	}

	class Holdler {
		ImageView imageView;
		HomeImageView delButton;
	}

}
