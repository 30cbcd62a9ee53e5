/*
 * Shows exercise titles in a list, with one text row per ExerciseEntry, inflating exercise_item
 * only when no row is recycled. The title view is looked up on each bind, without a holder.
 * addData only replaces the list reference and leaves it to the caller to make the view refresh.
 */
package com.bh.cig.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.ExerciseEntry;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter{

	private List<ExerciseEntry> resultList;
	private LayoutInflater infalter;

	public ExerciseAdapter(Activity context, List<ExerciseEntry> resultList) {
		this.resultList = resultList;
		infalter = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExerciseEntry result = resultList.get(position);
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.exercise_item, null);

		}
		TextView tView = (TextView) convertView.findViewById(R.id.exercise_title);
		tView.setText(result.getExerciseTitle());
		// The selected state is what a marquee ellipsize in the layout needs in order to scroll
		// the title.
		tView.setSelected(true);
		return convertView;
	}

	public void addData(List<ExerciseEntry> resultList) {
		this.resultList = resultList;
	}

}
