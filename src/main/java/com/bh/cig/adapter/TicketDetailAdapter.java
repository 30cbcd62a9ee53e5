/*
 * Shows TicketDetail entries as rows of address, content, score, time and status. Each value is
 * copied from a getter into a cached TextView.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.bean.TicketDetail;

import java.util.List;

public class TicketDetailAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<TicketDetail> itemList;
	/**
	 * The list is kept by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	public TicketDetailAdapter(Context context, List<TicketDetail>  itemList) {
		this.itemList = itemList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int pos) {
		return itemList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the row position, so it does not stay with an item if the list is reordered.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		TicketDetail ticketDetail = itemList.get(pos);
		ViewHoldler holdler;
		// Only a new row inflates the layout and looks up its five TextViews. A recycled row gets
		// them back from its ViewHoldler tag.
		if(convertView == null) {
			holdler = new ViewHoldler();
			convertView = inflater.inflate(R.layout.ticket_detail_item, null);
			holdler.address = (TextView) convertView.findViewById(R.id.ticket_detail_item_address);
			holdler.content = (TextView) convertView.findViewById(R.id.ticket_detail_item_ticket);
			holdler.punish = (TextView) convertView.findViewById(R.id.ticket_detail_item_punish);
			holdler.times = (TextView) convertView.findViewById(R.id.ticket_detail_item_time);
			holdler.status = (TextView) convertView.findViewById(R.id.ticket_detail_item_status);
			convertView.setTag(holdler);
		} else {
			holdler = (ViewHoldler) convertView.getTag();
		}
		holdler.address.setText(ticketDetail.getDoress());
		holdler.content.setText(ticketDetail.getDoactivities());
		holdler.punish.setText(ticketDetail.getScore());
		holdler.times.setText(ticketDetail.getDotime());
		holdler.status.setText(ticketDetail.getDostatus());
		return convertView;
	}
	
	/**
	 * Caches one row's five TextViews so getView does not search the view tree again.
	 */
	private class ViewHoldler {
		TextView address;
		TextView content;
		TextView punish;
		TextView times;
		TextView status;
	}

}
