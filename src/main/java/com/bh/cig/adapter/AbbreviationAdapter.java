/*
 * Feeds a list view of licence-plate entries, each row showing a province abbreviation and a city
 * name. The constructor appends one blank entry to the list it is given. getView disables that
 * final row and any row whose city name is null or empty, so those rows are shown but can't be
 * used.
 */
package com.bh.cig.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.databasevo.LicencePlate;

import java.util.List;

public class AbbreviationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LicencePlate> licencePlates;

	/**
	 * The list is kept, not copied, so the blank entry lands in the caller's list too. Passing
	 * three plates gives getCount 4, and position 3 is the blank row.
	 */
	public AbbreviationAdapter(Activity activity, List<LicencePlate> licencePlates) {
		super();
		this.licencePlates = licencePlates;
		inflater = activity.getLayoutInflater();

		LicencePlate licencePlate = new LicencePlate();
		this.licencePlates.add(licencePlate);
	}

	@Override
	public int getCount() {
		return licencePlates.size();
	}

	@Override
	public Object getItem(int position) {
		return licencePlates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is passed in; text and enabled state are set on every
		// bind, so a recycled row shows this position's plate.
		LicencePlate licencePlate = licencePlates.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.abbreviation_item, null);
		}
		TextView abbTextView = (TextView) convertView
				.findViewById(R.id.abbTextView);
		TextView cityTextView = (TextView) convertView
				.findViewById(R.id.cityTextView);

		abbTextView.setText(licencePlate.getProvince_short());
		cityTextView.setText(licencePlate.getCity_name());
		convertView.setEnabled(true);
		if (licencePlate.getCity_name() == null
				|| "".equals(licencePlate.getCity_name())) {
			convertView.setEnabled(false);
		}
		// The check uses the current size, so if entries are later added to the shared list,
		// whichever row is now last is the one disabled.
		if (position == (licencePlates.size() - 1)) {
			convertView.setEnabled(false);
		}
		return convertView;
	}

}
