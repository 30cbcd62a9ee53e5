/*
 * Adapter over its own copy of the AppInfo list: the constructor copies the given items, clear and
 * addList change that copy and notify the view, and getView fills a reused or new row with the
 * name and with the icon loaded by App.dowloadPic.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.App;
import com.bh.cig.R;
import com.bh.cig.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended apps strip: icon and name of each app.
 */
public class AppListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AppInfo> list = new ArrayList<AppInfo>();

	/** A null list starts the strip empty. */
	public AppListAdapter(Context context, List<AppInfo> list) {
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			// addAll copies the elements into this adapter's list, so later changes to the
			// caller's list do not reach the strip.
			this.list.addAll(list);
		}
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addList(List<AppInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_info_view, null);
		}
		AppInfo appInfo = list.get(position);
		((TextView) convertView.findViewById(R.id.app_name_view)).setText(appInfo.getAppName());
		// dowloadPic tags the image view with the url, so a recycled row drops an icon that
		// arrives late for its old item.
		App.dowloadPic(appInfo.getAppImage(), (ImageView) convertView.findViewById(R.id.app_image_view));
		return convertView;
	}
}
