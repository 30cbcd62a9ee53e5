/*
 * Renders a maintenance cost breakdown from a JSON string passed in the "json" extra, along with
 * the model and dealer names from the extras. initDatas parses the JSON with
 * ComputationParserImpl, then builds an item table of three parallel columns and a totals table of
 * two columns. Every cell is a TextView created in code. The tables and the mileage are attached
 * only when the parsed code equals Global.POST_SUCCESS_CODE.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.entity.Computation;
import com.bh.cig.parserimpl.ComputationParserImpl;
import com.bh.cig.utils.Global;

import java.util.List;

public class ComputationActivity extends BaseActivity {

	private LinearLayout backButton;

	private TextView titleView;
	private TextView carTypeView;
	private TextView mileNumView;
	private TextView dealerNameView;

	private LinearLayout contentLayout;
	private FrameLayout frameLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.computation);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		carTypeView = (TextView) findViewById(R.id.carTypeView);
		mileNumView = (TextView) findViewById(R.id.mileNumView);
		dealerNameView = (TextView) findViewById(R.id.dealerNameView);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		titleView = (TextView) findViewById(R.id.top_title_title);
		LinearLayout layout = (LinearLayout) findViewById(R.id.top_title_layout);
		layout.setVisibility(View.GONE);
		super.initViews();
	}

	@Override
	public void initDatas() {
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");

		Log.i("ATG===TAG========TAg====computation",
				"=========" + json);
		String dealerName = intent.getStringExtra("dealerName");
		String demioName = intent.getStringExtra("demioName");
		titleView.setText("保养费用计算");

		carTypeView.setText(demioName);
		dealerNameView.setText(dealerName);

		ComputationParserImpl impl = new ComputationParserImpl();
		Computation computation = impl.parseData(json);

		LayoutInflater inflater = getLayoutInflater();
		// computation_warr_item holds three vertical columns. Rows line up only because each step
		// below adds exactly one view to every column: first a header, then one per item.
		View view = inflater.inflate(R.layout.computation_warr_item, null);
		LinearLayout firsrLayout = (LinearLayout) view
				.findViewById(R.id.firstView);
		LinearLayout secondLayout = (LinearLayout) view
				.findViewById(R.id.secondView);
		LinearLayout thridLayout = (LinearLayout) view
				.findViewById(R.id.thridView);
		Resources r = getResources();
		int top = r.getDimensionPixelSize(R.dimen.computation_margin_top);
		TextView titleTextView = new TextView(ComputationActivity.this);
		// This single LayoutParams, with the shared top margin, is reused for every TextView in
		// both tables.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = top;
		titleTextView.setLayoutParams(params);
		titleTextView.setTextColor(Color
				.parseColor(getString(R.color.four_three_color)));
		titleTextView.setText("保养费用");
		// Only the first column's header is indented, by 30 px.
		titleTextView.setPadding(30, 0, 0, 0);
		firsrLayout.addView(titleTextView);
		titleTextView = new TextView(ComputationActivity.this);
		titleTextView.setLayoutParams(params);
		titleTextView.setTextColor(Color
				.parseColor(getString(R.color.four_three_color)));
		titleTextView.setText("材料费");
		secondLayout.addView(titleTextView);
		titleTextView = new TextView(ComputationActivity.this);
		titleTextView.setLayoutParams(params);
		titleTextView.setTextColor(Color
				.parseColor(getString(R.color.four_three_color)));
		titleTextView.setText("工时费");
		thridLayout.addView(titleTextView);

		// On any other code the inflated item table is never added, so neither table appears and
		// the mileage text is not set.
		if (computation.getCode() == Global.POST_SUCCESS_CODE) {
			List<Computation.CinFoneWarr> cinFoneWarrs = computation.getCinFoneWarrs();
			for (Computation.CinFoneWarr cfw : cinFoneWarrs) {
				TextView itemTextView = new TextView(ComputationActivity.this);
				itemTextView.setLayoutParams(params);
				itemTextView.setTextColor(Color
						.parseColor(getString(R.color.four_six_color)));
				// Per item, column one shows instr and name joined by a space, column two shows
				// the aprice value and column three the shop price.
				itemTextView.setText(cfw.getInstr() + " " + cfw.getName());
				firsrLayout.addView(itemTextView);
				itemTextView = new TextView(ComputationActivity.this);
				itemTextView.setLayoutParams(params);
				itemTextView.setTextColor(Color
						.parseColor(getString(R.color.four_six_color)));
				itemTextView.setText(cfw.getAprice());
				secondLayout.addView(itemTextView);
				itemTextView = new TextView(ComputationActivity.this);
				itemTextView.setLayoutParams(params);
				itemTextView.setTextColor(Color
						.parseColor(getString(R.color.four_six_color)));
				itemTextView.setText(cfw.getShopPrice());
				thridLayout.addView(itemTextView);
			}
			contentLayout.addView(view);

			List<Computation.TotalPrice> totalPrices = computation.getTotalPrices();
			view = inflater.inflate(R.layout.computation_tot_item, null);
			LinearLayout totFirsrLayout = (LinearLayout) view
					.findViewById(R.id.totFirstView);
			LinearLayout totSecondLayout = (LinearLayout) view
					.findViewById(R.id.totSecondView);
			int i = 0;
			// Each TotalPrice adds a right-aligned label, its instr followed by the total caption,
			// to the left column and its price to the right column.
			for (Computation.TotalPrice tp : totalPrices) {
				TextView tv_pz = new TextView(ComputationActivity.this);
				tv_pz.setLayoutParams(params);
				tv_pz.setGravity(Gravity.RIGHT);
				tv_pz.setText(tp.getInstr() + " " + "费用合计：");
				tv_pz.setTextColor(Color
						.parseColor(getString(R.color.four_three_color)));
				totFirsrLayout.addView(tv_pz);

				TextView priceTextView = new TextView(ComputationActivity.this);
				priceTextView.setLayoutParams(params);
				if (i % 2 == 1) {
					priceTextView.setTextColor(Color.parseColor("#333333"));
				} else {
					priceTextView.setTextColor(Color.parseColor("#333333"));
				}

				priceTextView.setText(tp.getPrice());
				totSecondLayout.addView(priceTextView);
				i++;
			}
			// The totals table goes into frameLayout, separate from the item table placed in
			// contentLayout.
			frameLayout.addView(view);
			// Mileage is shown with a kilometre suffix, e.g. 5000 becomes "5000公里".
			mileNumView.setText(computation.getMileage() + "公里");
		}
		super.initDatas();
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		super.setListener();
	}
}
