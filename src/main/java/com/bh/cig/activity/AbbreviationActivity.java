/*
 * Lets the user pick a row of the local licence_plate table from a grid that cannot scroll, and
 * returns that row to the caller as an activity result. initViews binds the views. initDatas loads
 * every table row into list and builds the grid adapter from it. setListener wires the back
 * button, the pick handler and the scroll block. The pick handler indexes list by grid position,
 * so list and the adapter must hold the same rows in the same order.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.AbbreviationAdapter;
import com.bh.cig.databasevo.LicencePlate;
import com.bh.cig.dbhelper.DatabaseHelper;

import java.util.ArrayList;

public class AbbreviationActivity extends BaseActivity {

	private GridView 						abbGridView;
	private LinearLayout 					backButton;
	/**
	 * Rows in cursor order; the adapter is built from this same list, so a grid position is also
	 * an index here.
	 */
	private ArrayList<LicencePlate>			list;

	@Override
	protected void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		abbGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Needs initDatas to have filled list before any tap, otherwise list is still null
				// here.
				LicencePlate lp = list.get(position);
				// Rows whose city_name is null or empty are ignored: the tap does nothing and the
				// screen stays open.
				if(lp.getCity_name() != null && !"".equals(lp.getCity_name())){
					Intent intent = new Intent();
					// The "cityName" extra carries the province short form, not the city name;
					// "cityId" is put as an int extra.
					intent.putExtra("cityName", lp.getProvince_short());//选中市的简称
					intent.putExtra("cityFullName", lp.getCity_name());//市全名
					intent.putExtra("cityId", lp.get_id());//市Id
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		
		abbGridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE stops drags from scrolling the grid; DOWN and UP return
				// false, so taps still reach the item click handler.
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					// 禁止列表滚动
					return true;
				}
				return false;
			}
		});
		
		super.setListener();
	}
	
	@Override
	protected void initDatas() {
		//获取数据存到list里
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		Cursor cursor = dbHelper.select("licence_plate", null);
		list = new ArrayList<LicencePlate>();
		// An empty table leaves list empty and the grid blank; no row is skipped or filtered while
		// reading.
		while(cursor.moveToNext()){
			LicencePlate lp = new LicencePlate();
			lp.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			lp.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
			lp.setProvince_short(cursor.getString(cursor.getColumnIndex("province_short")));
			list.add(lp);
		}
		// The cursor is closed before the helper that produced it, and both are closed before the
		// adapter is built, since list already holds copies of each row's values.
		cursor.close();
		dbHelper.close();
		//把list加入适配器
		AbbreviationAdapter abbreviationAdapter = new AbbreviationAdapter(this, list);
		abbGridView.setAdapter(abbreviationAdapter);
		super.initDatas();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.abbreviation);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		abbGridView = (GridView) findViewById(R.id.abbGridView);
		TextView title = (TextView) findViewById(R.id.top_title_title);
		title.setText("选择省份简称");
		LinearLayout rightAction = (LinearLayout) findViewById(R.id.top_title_layout);
		rightAction.setVisibility(View.GONE);
		super.initViews();
	}
	
}
