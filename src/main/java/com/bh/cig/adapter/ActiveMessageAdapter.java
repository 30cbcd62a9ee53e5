/*
 * Backs a list of activity messages that starts empty, grows through addList and is emptied by
 * clear, each of which triggers a redraw. getView reuses rows through a holder stored as the view
 * tag. It fills the title with the subject, the time with App.getDate of the dateline, and the
 * content line with the author.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.App;
import com.bh.cig.R;
import com.bh.cig.entity.Activities;
import com.bh.framework.utils.Log;

import java.util.ArrayList;

public class ActiveMessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Activities> itemList;

	public ActiveMessageAdapter(Context context) {
		super();
		this.context = context;
		this.itemList = new ArrayList<Activities>();
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Activities getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * add list
	 * 
	 * @param itemList
	 */
	public void addList(ArrayList<Activities> itemList) {
		// Entries are appended after those already held, so loading more results keeps the earlier
		// ones. The list passed in must not be null, or addAll throws NullPointerException.
		this.itemList.addAll(itemList);

		notifyDataSetChanged();
	}

	/**
	 * clear
	 */
	public void clear() {
		if (null != this.itemList) {
			this.itemList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler;
		Activities activeMessage = getItem(position);
		// The holder is built only when a new row is inflated and is stored as its tag, so a
		// recycled row skips the findViewById lookups.
		if (null == convertView) {
			holdler = new ViewHoldler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activemessage_item, null);

			holdler.activeTitle = (TextView) convertView
					.findViewById(R.id.activitemessage_item_title);
			holdler.activeTime = (TextView) convertView
					.findViewById(R.id.activitemessage_item_time);
			holdler.activeContent = (TextView) convertView
					.findViewById(R.id.activitemessage_item_content);
			convertView.setTag(holdler);
		} else {

			holdler = (ViewHoldler) convertView.getTag();
		}
		
		Log.e("activeMessage.getSubject()="+activeMessage.getSubject());
		holdler.activeTitle.setText(activeMessage.getSubject());
		holdler.activeTime.setText(App.getDate(activeMessage.getDateline()));
		holdler.activeContent.setText(activeMessage.getAuthor());

		return convertView;
	}

	/**
	 * Caches the three text views of one row so each bind only sets text.
	 */
	private class ViewHoldler {
		TextView activeTitle, activeTime, activeContent;
	}

}
