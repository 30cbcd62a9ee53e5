/*
 * Lists attachments with name, number and price, with the price cut to two decimal places by
 * getPoints. A null list given to the constructor becomes an empty one. addList appends to the
 * list and redraws, and ignores null. Rows are reused through a holder kept in the view tag.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

	private Context context;
	private List<Attachment> itemList;
	private LayoutInflater inflater;

	public AttachmentAdapter(Context context,
			List<Attachment> itemList) {
		super();
		this.itemList = (null == itemList ? new ArrayList<Attachment>() : itemList);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler;
		Attachment attachmentEntry = itemList.get(position);
		if (null == convertView) {
			holdler = new ViewHoldler();
			convertView = inflater.inflate(
					R.layout.attachment_detail_list_item, null);

			holdler.attachmentName = (TextView) convertView
					.findViewById(R.id.attachment_item_name);
			holdler.attachmentNum = (TextView) convertView
					.findViewById(R.id.attachment_item_num);
			holdler.attachmentPrice = (TextView) convertView
					.findViewById(R.id.attachment_item_price);

			convertView.setTag(holdler);
		} else {

			holdler = (ViewHoldler) convertView.getTag();
		}

		holdler.attachmentName.setText(attachmentEntry.getName());
		holdler.attachmentName.setSelected(true);
		holdler.attachmentNum.setText(attachmentEntry.getNum());
		// 截取价格小数点后两位
		holdler.attachmentPrice.setText(getPoints(attachmentEntry.getPrice(), 2));

		return convertView;
	}

	/**
	 * 截取价格小数点后位数
	 */
	public static String getPoints(String disStr, int num) {
		int length = 0;
		length = num + 1;
		if (disStr.contains(".")) {
			int index = disStr.indexOf(".");
			if (index + length <= disStr.length()) {
				disStr = disStr
						.substring(0, index + length);
			}
		}
		return disStr;
	}

	private class ViewHoldler {
		TextView attachmentName, attachmentNum, attachmentPrice;
	}

	/**
	 * A null list is skipped and no redraw happens.
	 */
	public void addList(List<Attachment> itemList) {
		if (itemList != null) {
			this.itemList.addAll(itemList);
			notifyDataSetChanged();
		}
	}

}
