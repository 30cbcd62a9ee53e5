/*
 * Shows WinRecord entries as rows with a picture loaded through AsyncImageLoader, a name, an
 * activity label and name, and a creation time. addList and clear change the shared itemList and
 * notify the list view. getView binds one record into a recycled row and uses the ImageView tag to
 * keep late picture loads out of reused rows.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.WinRecord;
import com.bh.framework.network.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WinRecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list is held by reference, so addList and clear also change the caller's list.
	 */
	private List<WinRecord> itemList;

	public WinRecordAdapter(Context context, List<WinRecord> itemList) {
		this.itemList = itemList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public WinRecord getItem(int pos) {
		return itemList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	public void addList(ArrayList<WinRecord> list) {
		itemList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear() {
		itemList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		WinRecord exchangeItem = itemList.get(pos);
		ViewHoldler holdler;
		if(convertView == null) {
			holdler = new ViewHoldler();
			convertView = inflater.inflate(R.layout.exchang_record_item, null);
			holdler.giftImg = (ImageView) convertView.findViewById(R.id.exchange_record_item_img);
			holdler.giftName = (TextView) convertView.findViewById(R.id.exchange_record_item_name);
			holdler.giftActiveName = (TextView) convertView.findViewById(R.id.exchange_record_item_price_text);
			holdler.giftActiveNames = (TextView) convertView.findViewById(R.id.exchange_record_item_price_texts);
			holdler.unuseful = (TextView) convertView.findViewById(R.id.exchange_record_item_price);
			holdler.exchangeTime = (TextView) convertView.findViewById(R.id.exchange_record_item_time);
			convertView.setTag(holdler);
		} else {
			holdler = (ViewHoldler) convertView.getTag();
		}
		final ImageView picture = holdler.giftImg;
		String picUrl = exchangeItem.getImgurl();
		// The URL is stored as the view tag so the async callback can check that this recycled
		// row still shows that URL before setting the image; the last record's picture is cleared.
		picture.setTag(picUrl);
		picture.setImageDrawable(null);
		// With an empty or null URL no load starts, and the picture stays blank.
		if(!TextUtils.isEmpty(picUrl)) {
			Bitmap bitmap = AsyncImageLoader.loadDrawable(picUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
					String url = (String) picture.getTag();
					// A row reused for another record holds a different tag by the time the load
					// finishes, so the bitmap is dropped rather than drawn in the wrong row.
					if(bitmapUrl.equals(url)) {
						picture.setImageBitmap(bitmap);
					}
				}
			});
			// A non-null return is shown at once. A null return leaves the picture blank until the
			// callback runs.
			if(bitmap != null) {
				picture.setImageBitmap(bitmap);
			}
		}
		holdler.giftName.setText(exchangeItem.getName());
		// This label text is fixed, and the activity name goes in the next TextView.
		holdler.giftActiveName.setText("活动：");
		holdler.giftActiveNames.setText(exchangeItem.getActivename());
		// This price field is hidden on every row.
		holdler.unuseful.setVisibility(View.GONE);
		holdler.exchangeTime.setText(exchangeItem.getCreatetime());
		return convertView;
	}
	
	private class ViewHoldler {
		ImageView giftImg;
		TextView giftName;
		TextView giftActiveName;
		TextView giftActiveNames;
		TextView unuseful;
		TextView exchangeTime;
	}

}
