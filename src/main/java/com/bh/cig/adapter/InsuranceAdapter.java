/*
 * Lists insurance entries from an InsuranceList, showing for each the company, dealer name, start
 * and maturity times and the att text. The adapter starts with an empty InsuranceList, and add
 * replaces it entirely rather than appending, then notifies the view. On first inflation the row
 * gets a ViewHolder tag, and getView reads that tag back for recycled rows.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Insurance;
import com.bh.cig.entity.InsuranceList;

public class InsuranceAdapter extends BaseAdapter {

	private InsuranceList list;
	private Context context;

	public InsuranceAdapter(Context context) {
		this.context = context;
		list = new InsuranceList();
	}

	/**
	 * Replaces the whole list, so a later add drops the earlier rows instead of merging with them.
	 */
	public void add(InsuranceList list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void clear() {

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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This new holder is filled only when a row is inflated; on reuse it is replaced by the
		// one stored in the tag.
		ViewHolder holder = new ViewHolder();
		Insurance insurance = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.insurance_list, null);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.insurance_list_name);
			holder.txtStore = (TextView) convertView
					.findViewById(R.id.insurance_list_store);
			holder.txtStartTime = (TextView) convertView
					.findViewById(R.id.insurance_list_starttime);
			holder.txtEndtime = (TextView) convertView
					.findViewById(R.id.insurance_list_endtime);
			holder.txtAtt = (TextView) convertView
					.findViewById(R.id.insurance_list_att);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(insurance.getCarInsuranceCompany());
		holder.txtStore.setText(insurance.getDealerName());
		holder.txtStartTime.setText(insurance.getCarInsuranceTime());
		holder.txtEndtime.setText(insurance.getCarInsuranceMaturityTime());
		holder.txtAtt.setText(insurance.getCarInsuranceAtt());
		return convertView;
	}

	class ViewHolder {
		TextView txtName;
		TextView txtStore;
		TextView txtStartTime;
		TextView txtEndtime;
		TextView txtAtt;
	}

}
