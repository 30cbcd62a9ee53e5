/*
 * Pager over views built beforehand: instantiateItem adds the view at a position to the pager and
 * returns the view itself as the page key, isViewFromObject matches that key by identity, and
 * destroyItem removes the view again.
 */
package com.bh.cig.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages the home screen's inflated grids.
 */
public class HomeViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public HomeViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}
}
