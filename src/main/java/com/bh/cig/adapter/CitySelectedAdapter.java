/*
 * Adapter that shows each LicencePlate's getCity_name in a selected_city_dialog_item row, reusing
 * rows through convertView.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.databasevo.LicencePlate;

import java.util.List;

/**
 * Cities with driving limits, by name; the caller handles the item clicks.
 */
public class CitySelectedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LicencePlate> list;

	public CitySelectedAdapter(Context context, List<LicencePlate> list) {
		this.inflater = LayoutInflater.from(context);
		// Holds the caller's list itself, so a changed list shows after the adapter is notified;
		// getItem hands the LicencePlate to the caller's click handling.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LicencePlate getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.selected_city_dialog_item, null);
		}
		((TextView) convertView.findViewById(R.id.city_name_view)).setText(list.get(position).getCity_name());
		return convertView;
	}
}
