/*
 * Shows entries from an IntegralList, with each row giving the dealer name, end time, member type
 * name and the canUseIntegral value. The adapter starts from an empty IntegralList, and add swaps
 * in the given list before calling notifyDataSetChanged. Row views keep a ViewHolder tag, so
 * recycled rows skip the view lookups, and dealerName, userMemberTypeName and canUseIntegral are
 * read as fields, not through getters.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Integral;
import com.bh.cig.entity.IntegralList;

public class IntegralAdapter extends BaseAdapter {
	private Context context;
	private IntegralList list;

	public IntegralAdapter(Context context) {
		this.context = context;
		list = new IntegralList();
	}

	/**
	 * Replaces rather than appends, so each call shows only the list passed in.
	 */
	public void add(IntegralList list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.getSize();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integral integral = list.get(position);
		// Used only for a freshly inflated row; a recycled row takes the holder from its tag
		// instead.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integral_list, null);
			holder.txtDealerName = (TextView) convertView
					.findViewById(R.id.integral_dealername);
			holder.txtEndtime = (TextView) convertView
					.findViewById(R.id.integral_endtime);
			holder.txtInte = (TextView) convertView
					.findViewById(R.id.integral_int);
			holder.txtTypeName = (TextView) convertView
					.findViewById(R.id.integral_member_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtDealerName.setText(integral.dealerName);
		holder.txtEndtime.setText(integral.getEndtime());
		holder.txtTypeName.setText(integral.userMemberTypeName);
		holder.txtInte.setText(integral.canUseIntegral);
		return convertView;
	}

	class ViewHolder {
		TextView txtTypeName;
		TextView txtMemType;
		TextView txtEndtime;
		TextView txtDealerName;
		TextView txtInte;
	}

}
