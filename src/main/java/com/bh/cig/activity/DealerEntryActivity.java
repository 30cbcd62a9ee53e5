package com.bh.cig.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.DealerEntryAdapter;
import com.bh.cig.entity.Dealer;

import java.util.ArrayList;

/**
 * 经销商列表：the list tab of DealersInquiresActivity, which passes the dealers and the reply's code.
 */
public class DealerEntryActivity extends BaseActivity {

	private ListView dealerList;
	private TextView noDataView;

	@Override
	protected void initViews() {
		setContentView(R.layout.dealer_entry);
		dealerList = (ListView) findViewById(R.id.dealerListView);
		noDataView = (TextView) findViewById(R.id.dealerNoListView);
	}

	@Override
	protected void initDatas() {
		// Hosted inside DealersInquiresActivity, which owns the menu, so not registered in
		// App.listActivity (as the children of MaintenanceActivity).
		int code = getIntent().getIntExtra("code", 3404);
		ArrayList<Dealer> dealers = getIntent().getParcelableArrayListExtra("dealerEntry");
		if (code == 1000 && dealers != null) {
			dealerList.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			DealerEntryAdapter adapter = new DealerEntryAdapter(this);
			adapter.setData(dealers);
			dealerList.setAdapter(adapter);
		} else {
			dealerList.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}
}
