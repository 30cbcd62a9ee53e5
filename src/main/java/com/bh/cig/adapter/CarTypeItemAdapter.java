/*
 * Adapter that shows each CarType's cname in a car_type_concise_item row, reusing row views
 * through convertView.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.CarType;

import java.util.List;

/**
 * The car types (models) of one series, by name.
 */
public class CarTypeItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CarType> list;

	public CarTypeItemAdapter(Context context, List<CarType> list) {
		this.inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, not a copy, so the caller's edits show once the adapter
		// is notified.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled instead of being inflated again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_type_concise_item, null);
		}
		((TextView) convertView.findViewById(R.id.car_name_view)).setText(list.get(position).getCname());
		return convertView;
	}
}
