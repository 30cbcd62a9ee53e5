/*
 * Shows AttachmentEntry search results as rows of name, number and price, read directly from the
 * list given to the constructor.
 */
package com.bh.cig.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.AttachmentEntry;

import java.util.List;

public class SourchResultAdapter extends BaseAdapter{

	private List<AttachmentEntry> resultList;
	
	private LayoutInflater infalter;
	
	public SourchResultAdapter(Activity activity ,List<AttachmentEntry> list) {
		this.resultList = list;
		infalter = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int pos) {
		return resultList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		AttachmentEntry item = resultList.get(pos);
		// Only inflation is skipped for a recycled row. The three TextViews are looked up again on
		// every call.
		if(convertView == null) {
			convertView = infalter.inflate(R.layout.sourch_result_item, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.attachmentName);
		TextView numView = (TextView) convertView.findViewById(R.id.attachmentNum);
		TextView priceView = (TextView) convertView.findViewById(R.id.attachmentPrice);
		nameView.setText(item.getAttachmentName());
		// A TextView set to marquee ellipsizing scrolls only while selected, so each field is
		// marked selected.
		nameView.setSelected(true);
		numView.setText(item.getAttachmentNum());
		numView.setSelected(true);
		priceView.setText(item.getAttachmentPrice());
		priceView.setSelected(true);
		return convertView;
	}
	
	public void addData(List<AttachmentEntry> list) {
		// The list is swapped without notifyDataSetChanged, so the rows change only on the next
		// refresh of the list view.
		this.resultList = list;
	}
}
