/*
 * Lists saved accident records from the local "record" table and lets the user open, create or
 * batch-delete them. Records are reloaded on every resume, newest first by date and then time. The
 * options-menu item with id 1 switches the adapter into select mode and reveals the top action
 * bar. In that mode item taps add records to deletedList or remove them from it, rather than
 * opening the record. Confirming from the top bar removes the selected ids in one call and leaves
 * select mode.
 */
package com.bh.cig.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.RecordAdapter;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Record;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordSpotActivity extends BaseActivity {

	private ListView recordListView;
	private RecordAdapter adapter;
	private LinearLayout topTwoBtn;

	/** 待删除 */
	private List<Record> deletedList;

	public RecordSpotActivity() {
		deletedList = new ArrayList<Record>();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.record_spot);

		LinearLayout backButton = (LinearLayout) findViewById(R.id.top_title_back);
		topTwoBtn = (LinearLayout) findViewById(R.id.top_title_layout);
		ImageView jiantouView = (ImageView) findViewById(R.id.top_jiantou_view);
		jiantouView.setVisibility(View.GONE);
		ImageView starView = (ImageView) findViewById(R.id.top_stars_view);
		starView.setVisibility(View.GONE);
		TextView titleView = (TextView) findViewById(R.id.top_title_title);
		titleView.setText(R.string.assistant_accident);
		TextView enterTv = (TextView) findViewById(R.id.top_title_action);
		enterTv.setText("完成");

		backButton.setOnClickListener(this);
		topTwoBtn.setOnClickListener(this);
		// The action bar stays hidden until the delete menu item turns on select mode.
		topTwoBtn.setVisibility(View.GONE);

		LinearLayout createView = (LinearLayout) findViewById(R.id.create_record_view);
		createView.setOnClickListener(this);

		recordListView = (ListView) findViewById(R.id.record_listview);
		adapter = new RecordAdapter(this);
		recordListView.setAdapter(adapter);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Record> list = adapter.getList();
				Record record = list.get(position);
				// The adapter state decides what a tap does. In select mode it toggles the record
				// in deletedList and in the adapter's selection and swaps the checkbox image.
				// Otherwise it opens SpotViewActivity with the record.
				if (adapter.getState()) {

					ImageView checkBox = (ImageView) view
							.findViewById(R.id.record_item_checkbox);
					if (deletedList.contains(record)) {
						deletedList.remove(record);
						checkBox.setImageResource(R.drawable.record_no_select);
						adapter.removeSelected(position);
					} else {
						deletedList.add(record);
						checkBox.setImageResource(R.drawable.record_select);
						adapter.addSelected(position);
					}
				} else {
					Intent intent = new Intent(RecordSpotActivity.this,
							SpotViewActivity.class);
					intent.putExtra("record", record);
					startActivity(intent);
				}
			}
		});
		super.initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_layout:
			// Deletion runs only from the dialog's positive button; the negative button just
			// closes the dialog and keeps the selection.
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			AlertDialog alertDialog = alert
					.setMessage("您确定要删除选中项吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除选定数据
									deleteSelectedDate();
									dialog.cancel();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			alertDialog.show();
			break;
		case R.id.create_record_view:
			Intent intent = new Intent(this, SpotActivity.class);
			// isCreate opens the spot screen for a new record. The new record shows up here
			// through the reload in onResume.
			intent.putExtra("isCreate", true);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}

	protected void changeDatas() {
		DatabaseHelper helper = new DatabaseHelper(this);
		List<Record> list = new ArrayList<Record>();
		// Rows are ordered by acc_date and then acc_time, both descending, so the latest accident
		// comes first.
		Cursor cursor = helper.select("record", null, "acc_date desc, acc_time desc");
		while (cursor.moveToNext()) {
			Record record = new Record();
			record.setAccDate(cursor.getString(cursor.getColumnIndex("acc_date")));
			record.setAccTime(cursor.getString(cursor.getColumnIndex("acc_time")));
			record.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			record.setLon(cursor.getLong(cursor.getColumnIndex("lon")));
			record.setLat(cursor.getLong(cursor.getColumnIndex("lat")));
			record.setId(cursor.getInt(cursor.getColumnIndex("id")));
			list.add(record);
		}
		// The cursor and helper are closed before the new list goes to the adapter, which replaces
		// the old list.
		cursor.close();
		helper.close();
		adapter.setList(list);
	}

	@Override
	protected void onResume() {
		// Reloading before super.onResume keeps the list current after returning from the create
		// or view screens.
		changeDatas();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 删除按钮执行事件 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Id 1 matches the single item added in onCreateOptionsMenu. Selecting it only enters
		// select mode; nothing is deleted yet.
		if (item.getItemId() == 1) {
			topTwoBtn.setVisibility(View.VISIBLE);
			adapter.setState(true);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "删除");
		return super.onCreateOptionsMenu(menu);
	}

	/** 删除选定数据 */
	private void deleteSelectedDate() {
		DatabaseHelper recordImpl = new DatabaseHelper(this);
		// Ids are copied in selection order. An empty selection passes an empty array.
		int[] ids = new int[deletedList.size()];
		for (int i = 0; i < deletedList.size(); i++) {
			Record record = deletedList.get(i);
			ids[i] = record.getId();
		}
		boolean isSuccess = recordImpl.deleteRecord4Tran(ids);
		recordImpl.close();
		// On success the screen leaves select mode, clears the selection, reloads and hides the
		// bar. On failure it shows a toast and keeps both the selection and select mode.
		if (isSuccess) {
			adapter.setState(false);
			deletedList.clear();
			changeDatas();
			topTwoBtn.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "对不起，删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	private List<Record> sortRecord(List<Record> list) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int i = 0; i < list.size() - 1; i++) {
				Record record = list.get(i);
				String dateTime = record.getAccDate() + " "
						+ record.getAccTime();
				sdf.parse(dateTime);

				for (int j = 0; j < list.size(); j++) {
					Record comRecord = list.get(j);
					String comDateTime = comRecord.getAccDate() + " "
							+ comRecord.getAccTime();
					sdf.parse(comDateTime);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return list;
	}
}
