/*
 * Supplies Record rows that show a date and an address, with an edit mode for choosing several
 * rows. Selected rows are kept as position strings in isSelectedPos. getView reads that set and
 * isEditState to choose the checkbox image and to show either the arrow or the checkbox. Every
 * setter calls notifyDataSetChanged so the rows redraw.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	
	private List<Record> list;
	
	/**
	 * Positions are stored as strings such as "3". A position added twice stays selected until it
	 * is removed twice, because remove drops one entry at a time.
	 */
	private List<String> isSelectedPos = new ArrayList<String>();
	
	private boolean isEditState = false;
	
	private class Holdler {
		TextView timeView;
		TextView addressView;
		ImageView imageView;
		ImageView checkBox;
	}
	
	public RecordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<Record>();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		Record item = list.get(pos);
		Holdler holdler;
		// A new row inflates the layout and caches its children in a Holdler tag. A recycled row
		// reads them back from that tag.
		if(convertView == null) {
			holdler = new Holdler();
			convertView = inflater.inflate(R.layout.record_item, null);
			holdler.timeView = (TextView) convertView.findViewById(R.id.record_item_time_view);
			holdler.addressView = (TextView) convertView.findViewById(R.id.record_item_address_view);
			holdler.imageView = (ImageView) convertView.findViewById(R.id.record_jiantou_imageview);
			holdler.checkBox = (ImageView) convertView.findViewById(R.id.record_item_checkbox);
			convertView.setTag(holdler);
		} else {
			holdler = (Holdler) convertView.getTag();
		}
		holdler.timeView.setText(item.getAccDate());
		holdler.addressView.setText(item.getAddress());
		// INVISIBLE keeps the space of the hidden view, so a row's text does not shift when the
		// checkbox replaces the arrow.
		if(isEditState) {
			holdler.imageView.setVisibility(View.INVISIBLE);
			holdler.checkBox.setVisibility(View.VISIBLE);
		} else {
			holdler.imageView.setVisibility(View.VISIBLE);
			holdler.checkBox.setVisibility(View.INVISIBLE);
		}
		if(isSelectedPos.contains(pos+"")) {
			holdler.checkBox.setImageResource(R.drawable.record_select);
		} else {
			holdler.checkBox.setImageResource(R.drawable.record_no_select);
		}
		return convertView;
	}
	
	public void setState(boolean state) {
		this.isEditState = state;
		notifyDataSetChanged();
	}
	
	public boolean getState() {
		return this.isEditState;
	}
	
	public void setList(List<Record> list) {
		// Selections are cleared first because the stored positions refer to the old list.
		isSelectedPos.clear();
		this.list = list;
		notifyDataSetChanged();
	}
	
	public List<Record> getList() {
		return list;
	}
	
	public void addSelected(int pos) {
		isSelectedPos.add(pos+"");
		notifyDataSetChanged();
	}
	
	public void removeSelected(int pos) {
		isSelectedPos.remove(pos+"");
		notifyDataSetChanged();
	}
	
	public void removeSelectedAll() {
		isSelectedPos.clear();
		notifyDataSetChanged();
	}
}
