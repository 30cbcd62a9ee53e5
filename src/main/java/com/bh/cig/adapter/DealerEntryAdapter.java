package com.bh.cig.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Dealer;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists dealers; when a user is logged in, that user's favourites come first.
 */
public class DealerEntryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DatabaseHelper dbHelper;
	private List<Dealer> dealerList;

	public DealerEntryAdapter(Activity activity) {
		super();
		this.inflater = activity.getLayoutInflater();
		this.dbHelper = new DatabaseHelper(activity);
		this.dealerList = new ArrayList<Dealer>();
	}

	/**
	 * With isSort the list is regrouped favourites-first into a new list; otherwise the caller's
	 * list is used as is. dbHelper is created either way, as shortList needs it when a user is
	 * logged in, also for a later setData.
	 */
	public DealerEntryAdapter(Activity activity, List<Dealer> dealerList,
			boolean isSort) {
		super();
		this.inflater = activity.getLayoutInflater();
		this.dbHelper = new DatabaseHelper(activity);
		if (isSort) {
			this.dealerList = shortList(dealerList);
		} else {
			this.dealerList = dealerList;
		}
	}
	/**
	 * 将传过来的list加入dealerList
	 * @param list 经销商数据
	 * */
	public void setData(ArrayList<Dealer> list){
		
		// Logged in: favourites first, newest first. Logged out: the caller's list is sorted in
		// place by id, highest first.
		if(Contant.isLogin()){
			dealerList.addAll(shortList(list));
		}else{
			Collections.sort(list,comparatorNoLogin);
			dealerList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dealerList != null ? dealerList.size() : 0;
	}

	@Override
	public Dealer getItem(int position) {
		return dealerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row inflates a fresh view. Rows whose code is not 1000 (a failure entry) stay
		// blank.
		if (dealerList.size() > 0) {
			Dealer dealer = dealerList.get(position);
			convertView = inflater.inflate(R.layout.dealer_entry_item,
					null);
			if (dealer.getCode() == Global.POST_SUCCESS_CODE){
				TextView nameView = (TextView) convertView
						.findViewById(R.id.dealerNameView);
				nameView.setText(dealer.getName());
				TextView addressView = (TextView) convertView
						.findViewById(R.id.addressView);
				addressView.setText(dealer.getAddress());
				ImageView hotImgView = (ImageView) convertView.findViewById(R.id.hotImageView);
				if(dealer.getIsFavorite() == 1){
					hotImgView.setVisibility(View.VISIBLE);
				}else{
					hotImgView.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}
	//排序类
	Comparator<Dealer> comparator = new Comparator<Dealer>() {
		// Orders by favoriteTime descending, so the most recently favourited dealer comes first.
		public int compare(Dealer lhs, Dealer rhs) {
			if (lhs.getFavoriteTime() == rhs.getFavoriteTime()) {
				return 0;
			}
			int result = (int)(rhs.getFavoriteTime() - lhs.getFavoriteTime());
			return result;
		}
	};
	
	Comparator<Dealer> comparatorNoLogin = new Comparator<Dealer>(){
		@Override
		public int compare(Dealer lhs, Dealer rhs) {
		// Ids must parse as ints or this throws NumberFormatException; the higher id sorts first.
		int i = Integer.parseInt(lhs.getId());
		int j = Integer.parseInt(rhs.getId());
		return i>j?-1:1;
		}
	};

	/**
	 * Each dealer is looked up in the favorite table by shop_id and the logged-in uid. A match is
	 * tagged with its s_time and goes first; the rest follow in input order. With no user logged
	 * in, every dealer goes to the rest, in input order.
	 */
	private List<Dealer> shortList(List<Dealer> list) {
		List<Dealer> favoriteList = new ArrayList<Dealer>();
		List<Dealer> normalList = new ArrayList<Dealer>();
		if (Contant.isLogin()) {
			for (Dealer dealer : list) {
				Cursor cursor = dbHelper.select("favorite", null,"shop_id=? and uid=?",new String[] { dealer.getId(),Contant.loginUser.getUid() });
				if (cursor != null && cursor.getCount() > 0) {
					// A dealer with several matching favourite rows is added once per row.
					while (cursor.moveToNext()) {
						int favoriteTimeColumn = cursor.getColumnIndex("s_time");
						Long favoriteTime = cursor.getLong(favoriteTimeColumn);
						dealer.setFavoriteTime(favoriteTime);
						dealer.setIsFavorite(1);
						favoriteList.add(dealer);
					}
				} else {
					dealer.setFavoriteTime(0L);
					dealer.setIsFavorite(0);
					normalList.add(dealer);
				}
				cursor.close();
			}
			// The helper is closed after the loop; each cursor is closed per dealer.
			dbHelper.close();
		} else {
			normalList.addAll(list);
		}
		Collections.sort(favoriteList, comparator);
		favoriteList.addAll(normalList);
		return favoriteList;
	}

}
