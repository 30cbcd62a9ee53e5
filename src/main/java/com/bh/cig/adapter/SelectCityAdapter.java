/*
 * Lists City names for selection, and isShow shows or hides a right-hand icon on every row. clear,
 * addList and add change the backing ArrayList and call notifyDataSetChanged. getView reuses rows
 * through a ViewHoldler tag.
 */
package com.bh.cig.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.databasevo.City;

import java.util.ArrayList;
import java.util.List;

public class SelectCityAdapter extends BaseAdapter{

	/**
	 * The second constructor shares the caller's list instead of copying it.
	 */
	private ArrayList<City> cities;
	
	private LayoutInflater inflater;
	
	private boolean isShow = true;
	/**
	 * 初始化对象
	 */
	public SelectCityAdapter(Activity activity) {
		cities = new ArrayList<City>();
		inflater = activity.getLayoutInflater();
	}
	/**
	 * 初始化对象
	 */
	public SelectCityAdapter(Activity activity, List<City> cs, boolean isShow) {
		// The cast requires cs to be an ArrayList at runtime; otherwise ClassCastException is
		// thrown.
		cities = (ArrayList<City>) cs;
		inflater = activity.getLayoutInflater();
		this.isShow = isShow;
	}
	/**清空数据*/
	public void clear() {
		// Because the list is shared, this also empties the list that was passed to the
		// constructor.
		cities.clear();
		notifyDataSetChanged();
	}
	/**添加list数据*/
	public void addList(ArrayList<City> list) {
		cities.addAll(list);
		notifyDataSetChanged();
	}
	/**添加单一数据*/
	public void add(City city) {
		cities.add(city);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return cities.size();
	}
	/**设置是否显示右侧图标*/
	public void isShow(boolean isShow) {
		this.isShow = isShow;
		notifyDataSetChanged();
	}
	@Override
	public City getItem(int pos) {
		return cities.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		ViewHoldler holdler;
		if(convertView == null) {
			holdler = new ViewHoldler();
			convertView = inflater.inflate(R.layout.select_city_item, null);
			holdler.cityName = (TextView) convertView.findViewById(R.id.cityNameView);
			holdler.rowsImg = (ImageView) convertView.findViewById(R.id.select_city_rows);
			convertView.setTag(holdler);
		} else {
			holdler = (ViewHoldler) convertView.getTag();
		}
		holdler.cityName.setText(cities.get(pos).getCity_name());
		if(isShow) {
			holdler.rowsImg.setVisibility(View.VISIBLE);
		} else {
			// GONE takes the icon out of the layout entirely, not just out of sight.
			holdler.rowsImg.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private class ViewHoldler {
		TextView cityName;
		ImageView rowsImg;
	}
}
