/*
 * Lists maintenance cost records, each row showing the mileage followed by 公里, the maintenance
 * date and an attention icon. The adapter owns its list: add appends the given items and clear
 * empties it, and both notify the view afterwards. getItem and the binding step in getView catch
 * exceptions. A bad position therefore yields null from getItem, and a row whose views keep
 * whatever they last showed, instead of a crash.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.MaintainCost;

import java.util.ArrayList;

public class MaintainAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MaintainCost> list;

	public MaintainAdapter(Context context) {
		this.context = context;
		list = new ArrayList<MaintainCost>();
	}

	public void add(ArrayList<MaintainCost> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {

		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public MaintainCost getItem(int position) {
		// Stays null when list.get throws, for example for a position outside 0 to size-1.
		MaintainCost item = null;
		try {
			item = list.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Used only when a row is inflated here; reused rows take their tagged holder instead.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.maintain_list, null);
			holder.txtMainTainDate = (TextView) convertView
					.findViewById(R.id.maintain_list_date);
			holder.txtMileage = (TextView) convertView
					.findViewById(R.id.maintain_list_mileage);
			holder.imgAttention = (ImageView) convertView
					.findViewById(R.id.maintain_list_hasatt);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.maintain_list_layout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			MaintainCost maintainCost = list.get(position);
			boolean hasAttention = maintainCost.hasAttention();
			// A mileage of 5000 is shown as 5000公里.
			holder.txtMileage.setText(new StringBuilder().append(
					maintainCost.carMaintenanceMileage).append("公里").toString());
			holder.txtMainTainDate.setText(maintainCost.getMaintenanceDate(true));
			// INVISIBLE rather than GONE keeps the icon's space, so row layouts match whether or
			// not the icon shows.
			holder.imgAttention.setVisibility(hasAttention ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {

		TextView txtMainTainDate;
		TextView txtMileage;
		ImageView imgAttention;
		LinearLayout layout;
	}

}
