/*
 * Lists exchange-center gifts with a picture, name, credit needed, remaining count, and start and
 * end times. The list given to the constructor is held, not copied, so addList appends into the
 * caller's list and clear empties it, each then redrawing. getView reuses rows through a holder in
 * the view tag and fetches the picture through AsyncImageLoader.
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
import com.bh.cig.entity.ExchangeCenter;
import com.bh.framework.network.AsyncImageLoader;

import java.util.ArrayList;

public class ChangeCenterAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExchangeCenter> itemList;
	private LayoutInflater inflater;


	/**
	 * itemList must not be null, since getCount calls size on it directly.
	 */
	public ChangeCenterAdapter(Context context,
			ArrayList<ExchangeCenter> itemList) {
		super();
		this.itemList = itemList;
		this.context = context;
		this.inflater =LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * add list
	 * 
	 * @param itemList
	 */
	public void addList( ArrayList<ExchangeCenter> itemList) {
		this.itemList.addAll(itemList);

		notifyDataSetChanged();
	}
	
	/**
	 * clear
	 */
	public void clear() {
		if (null != this.itemList) {
			this.itemList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler	;
		ExchangeCenter gift=itemList.get(position);
		if(null==convertView){
			holdler= new ViewHoldler();
			convertView=inflater.inflate( R.layout.exchangecenter_item, null);
			
			holdler.giftImg=(ImageView) convertView.findViewById(R.id.changecenter_item_img);
			holdler.giftName=(TextView) convertView.findViewById(R.id.changecenter_item_name);
			holdler.needNum=(TextView) convertView.findViewById(R.id.changecenter_item_need);
			holdler.saveNum=(TextView) convertView.findViewById(R.id.changecenter_item_num);
			holdler.startTime=(TextView) convertView.findViewById(R.id.changecenter_item_start);
			holdler.endTime=(TextView) convertView.findViewById(R.id.changecenter_item_end);
			convertView.setTag(holdler);
		}else{
			holdler=(ViewHoldler) convertView.getTag();
		}
		//load img
		ImageView picture = holdler.giftImg;
		String picUrl = gift.getImgurl();
		// The tag holds the URL this row now wants. The callback checks it so an image
		// arriving after the row was reused for another gift is not drawn. With an empty URL no
		// load starts and the row stays without a picture.
		picture.setTag(picUrl);
		// Clearing the picture first keeps a recycled row from showing the previous gift's image
		// while the new one loads.
		picture.setImageDrawable(null);
		if (!TextUtils.isEmpty(picUrl)) {
			Bitmap bitmap = AsyncImageLoader
					.loadDrawable(picUrl, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable,
						String imgUrl) {
					String url = (String) picture.getTag();
					// equals is called on imgUrl rather than on the tag, so a null tag simply
					// fails the match instead of throwing.
					if (imgUrl.equals(url)) {
						picture.setImageBitmap(imageDrawable);
					}
				}
			});
			// A non-null return is drawn at once; the tag check above applies only on the callback
			// path.
			if (bitmap != null) {
				picture.setImageBitmap(bitmap);
			}
		}

		holdler.giftName.setText(gift.getName());
		holdler.needNum.setText(gift.getCredit());
		holdler.saveNum.setText(gift.getCount());
		holdler.startTime.setText(gift.getStrattime());
		holdler.endTime.setText(gift.getEndtime());
		
		return convertView;
	}

	private class ViewHoldler {
		ImageView giftImg;
		TextView giftName, needNum, saveNum, startTime, endTime;
	}

}
