/*
 * Shows the sub-types (CarType list) of one Demio received under "carType" and returns the tapped
 * entry to the caller. The result intent carries the chosen item as "carItem" and the parent Demio
 * again as "carType". CarTypeConciseAcitvity then passes that intent on with its own resId.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.CarTypeItemAdapter;
import com.bh.cig.entity.CarType;
import com.bh.cig.entity.Demio;

import java.util.List;

public class CarTypeItemActivity extends BaseActivity {
	private LinearLayout back;
	private TextView title;
	private ListView listView;
	private CarTypeItemAdapter adapter;
	private Demio demio;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.view_car_type_concise);
		listView = (ListView) findViewById(R.id.listview_car_type_concise);
		back = (LinearLayout) findViewById(R.id.top_title_back);
		title = (TextView) findViewById(R.id.top_title_title);
		LinearLayout layout = (LinearLayout) findViewById(R.id.top_title_layout);
		layout.setVisibility(View.GONE);
		super.initViews();
	}

	@Override
	protected void initDatas() {
		demio = (Demio) getIntent().getSerializableExtra("carType");
		if (demio != null) {
			title.setText(demio.getName());
		}
		// If the Demio has no CarType list, no adapter is set, so the list stays empty and the
		// item listener never fires.
		List<CarType> carTypes = demio.getCarType();
		if (carTypes != null) {
			adapter = new CarTypeItemAdapter(this, carTypes);
			listView.setAdapter(adapter);
		}
		super.initDatas();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("carItem", adapter.getItem(arg2));
				// The parent model goes back too, so the result holds both levels of the choice.
				intent.putExtra("carType", demio);
				CarTypeItemActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		super.setListener();
	}

}
