/*
 * Adapter that collects MyMessage pages: add appends a loaded page to its own list and notifies
 * the view, and getView shows each message's title and time in a reused or new row.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.MyMessage;

import java.util.ArrayList;

/**
 * My messages, title and time; each loaded page is appended.
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list shows nothing until the first add.
	 */
	private ArrayList<MyMessage> list = new ArrayList<MyMessage>();

	public MessageAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void add(ArrayList<MyMessage> list) {
		// Appends instead of replacing, so pages follow the order of the calls, and adding the
		// same page twice shows its messages twice.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_activity_item, null);
		}
		MyMessage message = list.get(position);
		((TextView) convertView.findViewById(R.id.title_view)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.time_view)).setText(message.getTime());
		return convertView;
	}
}
