/*
 * Backs a list of exchange records, where each row shows a gift's name, credit price, creation
 * time and image, and the image is fetched through App.dowloadPic. The adapter keeps the caller's
 * list itself, so addList and clear change that same list, then call notifyDataSetChanged so the
 * view asks getCount and getView again. Rows are recycled through a ViewHoldler stored as the view
 * tag. The tag is set when a row is first inflated, which the cast in the reuse branch depends on.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.App;
import com.bh.cig.R;
import com.bh.cig.entity.ExchangeRecord;

import java.util.ArrayList;

public class ExchangeRecordAdapter extends BaseAdapter {
	
	/**
	 * Shared with the caller and must be non-null, since getCount and getView use it directly.
	 */
	private ArrayList<ExchangeRecord> itemList;
	private Context context;
	private LayoutInflater inflater;

    public ExchangeRecordAdapter(Context context, ArrayList<ExchangeRecord> itemList){
        this.itemList = itemList;
        this.context = context;
        inflater=LayoutInflater.from(context);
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
		// The position serves as the id, so ids shift whenever addList or clear changes the list.
		return position;
	}

	/**
	 * Appends after the existing rows; passing null throws from addAll.
	 */
	public void addList(ArrayList<ExchangeRecord> list){
		itemList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear(){
		itemList.clear();
		notifyDataSetChanged();
	}
	
    @Override    
    public View getView(int position, View convertView, ViewGroup parent) {    
    	ExchangeRecord exchangeRecord = itemList.get(position);
        ViewHoldler holdler;
        if(convertView==null) {    
            holdler=new ViewHoldler();    
            convertView = inflater.inflate(R.layout.exchang_record_item,null);
            holdler.giftImg = (ImageView) convertView.findViewById(R.id.exchange_record_item_img);
            holdler.giftName = (TextView) convertView.findViewById(R.id.exchange_record_item_name);
            holdler.giftPrice = (TextView) convertView.findViewById(R.id.exchange_record_item_price);
            holdler.giftPriceText = (TextView) convertView.findViewById(R.id.exchange_record_item_price_text);
            holdler.exchangeTime = (TextView) convertView.findViewById(R.id.exchange_record_item_time);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // later binds.
            convertView.setTag(holdler);
        } else{
            holdler=(ViewHoldler)convertView.getTag();
        }
        holdler.giftName.setText(exchangeRecord.getName());
        holdler.giftPrice.setText(exchangeRecord.getCredit());
        holdler.giftPriceText.setText("价格：");
        holdler.exchangeTime.setText(exchangeRecord.getCreatetime());
        // Runs on every bind, recycled rows included, so the image view is pointed at this
        // record's URL each time.
        App.dowloadPic(exchangeRecord.getImgurl(), holdler.giftImg);
        return convertView;    
    }

    private class ViewHoldler {    
    	ImageView giftImg;
    	TextView giftName;
    	TextView giftPrice;
    	TextView giftPriceText;
    	TextView exchangeTime;
    }
    
}
