/*
 * Shows the number-plate driving restrictions for a chosen city: today's and tomorrow's digits
 * plus a table of digits by weekday. initDatas takes the city from Contant.limitCity, or Beijing
 * when none was picked, and query posts its id. The response comes back through handler, which
 * passes it, or the copy cached in limit.txt when the request fails, to setLimit. setLimit caches
 * the text, parses it into driverData and picks one of three layouts by cityNames: Changchun,
 * Lanzhou or the common Monday-to-Friday view. Picking another city goes through
 * LimitSelectCityActivity and onActivityResult, which store the pick in Contant.limitCity and
 * query again.
 */
package com.bh.cig.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.CitySelectedAdapter;
import com.bh.cig.databasevo.LicencePlate;
import com.bh.cig.entity.DriverData;
import com.bh.cig.parserimpl.LimitLineParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.bh.framework.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 
 * @ClassName: LimitLineActivity
 * @Description: 限行线
 */
public class LimitLineActivity extends BaseActivity {

	private LinearLayout goBack;
	private TextView titleStr;
	private LinearLayout actionLayout;
	private Button actionBt;
	private CompoundButton demioRadioBtn;
	private LinearLayout todayNodrive, tomorrowNodrive;
	/**
	 * num1 and num2 hold the two digits. num3 is shown on days setCurrentDate treats as
	 * unrestricted. num4 holds the single digit in the Changchun layout.
	 */
	private TextView todayNum1, todayNum2, todayNum3, todayNum4,
			tomorrowNum1, tomorrowNum2, tomorrowNum3, tomorrowNum4;
	private TextView txtNote, txtMore;
	private FrameLayout layoutToday, layoutTomorrow;

	/**
	 * The three alternative tables; each successful setLimit leaves exactly one of them visible.
	 */
	private LinearLayout commonlayout, changchunlayout, lanzhoulayout;

	/**
	 * The common and Lanzhou layouts use the Lable views, while the Changchun layout uses the
	 * Different views. setLimit switches between them.
	 */
	private TextView todayLable, tomorrowLable, todayDifferent,
			tomorrowDifferent;

	/**
	 * cityName labels the action button at start-up. cityNames is what setLimit branches on; both
	 * start from the city last picked in LimitSelectCityActivity (Contant.limitCity).
	 */
	private String cityName = "北京";
	/**
	 * Sent by the first query when Contant.limitCity is null; onActivityResult uses its own local
	 * id instead of this field.
	 */
	private int cityId = 1;
	private String cityNames = "北京";
	/**
	 * Written by setLimit on every response it handles and read back by handler when a request
	 * fails. One file holds the last response, whichever city it was for.
	 */
	private static final String LIMIT_FILENAME = "limit.txt";

	/**
	 * dates has five pairs, for Monday to Friday. datesChangChun has seven single views and
	 * datesLanZhou has seven pairs, both indexed by weekday 0 (Sunday) to 6.
	 */
	private List<TextView[]> dates, datesChangChun, datesLanZhou;
	/**
	 * Replaced by setLimit on every response. setCurrentDate reads it, so it must be set before
	 * that call.
	 */
	private DriverData driverData;

	/**
	 * 适配器
	 */
	private CitySelectedAdapter adapter;

	private LicencePlate licencePlate;

	/**
	 * 城市列表
	 */
	private List<LicencePlate> cityList;

	/**
	 * Set from the note on each successful response. Until then, showDialog shows no rule text.
	 */
	private String limitRules;

	/**
	 * A message with what == DID_SUCCEED carries the raw response in obj. Any other message falls back to
	 * the last response cached in limit.txt, and a toast is shown only when no cache exists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// query turns off automatic JSON parsing, so obj is passed on as the response text.
			if (msg.what == Constant.DID_SUCCEED) {
				setLimit(msg.obj.toString());
			} else {
				// On failure, the last cached response is replayed through setLimit so the screen
				// still shows data when offline.
				String result = PackageUtils.getStringFromData(
						LimitLineActivity.this, LIMIT_FILENAME);
				if (!TextUtils.isEmpty(result)) {
					setLimit(result);
				}else{
					Toast.makeText(LimitLineActivity.this, "网络连接出现问题,稍后再试", Toast.LENGTH_LONG)
					.show();
				}
			}
		}
	};

	private LayoutInflater inflater;
	private int currentNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Must come before the findViewById calls below, which look views up in this layout.
		setContentView(R.layout.limit_line);
		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);

		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText(R.string.limit_line_title);

		actionLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		actionBt = (Button) findViewById(R.id.top_title_action);
		actionLayout.setOnClickListener(this);

		ImageView topView = (ImageView) findViewById(R.id.top_stars_view);
		topView.setVisibility(View.GONE);

		layoutToday = (FrameLayout) findViewById(R.id.layout_today);
		layoutTomorrow = (FrameLayout) findViewById(R.id.layout_tomorrow);

		todayNodrive = (LinearLayout) findViewById(R.id.limit_today_nodrive);
		tomorrowNodrive = (LinearLayout) findViewById(R.id.limit_tomorrow_nodrive);

		todayNum1 = (TextView) findViewById(R.id.limit_today_num1);
		todayNum2 = (TextView) findViewById(R.id.limit_today_num2);
		todayNum3 = (TextView) findViewById(R.id.limit_today_num3);
		todayNum4 = (TextView) findViewById(R.id.limit_today_num4);

		tomorrowNum1 = (TextView) findViewById(R.id.limit_tomorrow_num1);
		tomorrowNum2 = (TextView) findViewById(R.id.limit_tomorrow_num2);
		tomorrowNum3 = (TextView) findViewById(R.id.limit_tomorrow_num3);
		tomorrowNum4 = (TextView) findViewById(R.id.limit_tomorrow_num4);

		todayLable = (TextView) findViewById(R.id.limit_today_lable);
		tomorrowLable = (TextView) findViewById(R.id.limit_tomorrow_lable);

		todayDifferent = (TextView) findViewById(R.id.limit_today_different);
		tomorrowDifferent = (TextView) findViewById(R.id.limit_tomorrow_different);

		txtNote = (TextView) findViewById(R.id.limit_note);
		txtNote.setOnClickListener(this);
		// Lets a long note scroll inside its own box instead of growing the screen.
		txtNote.setMovementMethod(ScrollingMovementMethod.getInstance());
		txtMore = (TextView) findViewById(R.id.limit_more);
		txtMore.setOnClickListener(this);
		// setFlags replaces every paint flag, so anti-aliasing is turned back on right after
		// underlining.
		txtMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtMore.getPaint().setAntiAlias(true);

		commonlayout = (LinearLayout) findViewById(R.id.limitLine_common);
		changchunlayout = (LinearLayout) findViewById(R.id.limitLine_changchun);
		lanzhoulayout = (LinearLayout) findViewById(R.id.limitLine_lanzhou);

		// setLimit fills index i - 1 from driverData.getDate(i) for weekdays 1 to 5.
		dates = new ArrayList<TextView[]>();
		dates.add(new TextView[] { (TextView) findViewById(R.id.limit_date1), 
				(TextView) findViewById(R.id.limit_date2) });
		dates.add(new TextView[] { (TextView) findViewById(R.id.limit_date3), 
				(TextView) findViewById(R.id.limit_date4) });
		dates.add(new TextView[] { (TextView) findViewById(R.id.limit_date5), 
				(TextView) findViewById(R.id.limit_date6) });
		dates.add(new TextView[] { (TextView) findViewById(R.id.limit_date7), 
				(TextView) findViewById(R.id.limit_date8) });
		dates.add(new TextView[] { (TextView) findViewById(R.id.limit_date9), 
				(TextView) findViewById(R.id.limit_date10) });

		datesChangChun = new ArrayList<TextView[]>();
		// Index 0 is bound to the date7 view, so list entry 0, the one today == 0 (Sunday) reads,
		// fills that view. Entries 1 to 6 fill date1 to date6.
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date7) });
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date1) });
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date2) });
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date3) });
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date4) });
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date5) });
		datesChangChun.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_changchun_date6) });

		datesLanZhou = new ArrayList<TextView[]>();
		// The Sunday pair (date13/date14) comes first so index i matches driverData.getDate(i) in
		// setLimit's loop over 0 to 6.
		datesLanZhou.add(new TextView[] { 
				(TextView) findViewById(R.id.limit_lanzhou_date13),
				(TextView) findViewById(R.id.limit_lanzhou_date14) });
		datesLanZhou.add(new TextView[] {
				(TextView) findViewById(R.id.limit_lanzhou_date1),
				(TextView) findViewById(R.id.limit_lanzhou_date2) });
		datesLanZhou.add(new TextView[] {
				(TextView) findViewById(R.id.limit_lanzhou_date3),
				(TextView) findViewById(R.id.limit_lanzhou_date4) });
		datesLanZhou.add(new TextView[] {
				(TextView) findViewById(R.id.limit_lanzhou_date5),
				(TextView) findViewById(R.id.limit_lanzhou_date6) });
		datesLanZhou.add(new TextView[] {
				(TextView) findViewById(R.id.limit_lanzhou_date7),
				(TextView) findViewById(R.id.limit_lanzhou_date8) });
		datesLanZhou.add(new TextView[] {
				(TextView) findViewById(R.id.limit_lanzhou_date9),
				(TextView) findViewById(R.id.limit_lanzhou_date10) });
		datesLanZhou.add(new TextView[] {
				(TextView) findViewById(R.id.limit_lanzhou_date11),
				(TextView) findViewById(R.id.limit_lanzhou_date12) });
		// Records an analytics event each time this screen's views are built.
		MobclickAgent.onEvent(this, Global.LIMIT);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Contant.limitCity is static and is written by onActivityResult, so the last pick carries
		// over to later openings of this screen in the same process.
		if (Contant.limitCity != null) {
			cityId = Contant.limitCity.get_id();
			cityNames = cityName = Contant.limitCity.getCity_name();
		}
		actionBt.setText(cityName);
		query(String.valueOf(cityId));
	}

	@Override
	protected void setListener() {
		super.setListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_layout:
			// Kept disabled while the picker is open. onActivityResult enables it again whatever
			// the result.
			actionBt.setEnabled(false);
			Intent intent = new Intent(this, LimitSelectCityActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.limit_note:
		case R.id.limit_more:
			showDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		actionBt.setEnabled(true);
		// Only RESULT_OK changes the city. Going back from the picker leaves the current city and
		// data on screen.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			// This local shadows the cityId field; the pick is kept in Contant.limitCity for next time.
			String cityId = bundle.getString("id");
			cityNames = bundle.getString("name");
			Log.e( "city=" + cityNames + "  cityId=" + cityId);
			Contant.limitCity = new LicencePlate();
			// parseInt needs a numeric id. The picker sends get_id() + "", so it is one.
			Contant.limitCity.set_id(Integer.parseInt(cityId));
			Contant.limitCity.setCity_name(cityNames);
			// cityNames is updated before this call, so setLimit picks the new city's layout when
			// the response arrives.
			query(cityId);
			actionBt.setText(cityNames);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置今日属性
	 * 
	 * @param week_date
	 */
	private void setCurrentDate(int week_date) {
		// week_date runs from 0 (Sunday) to 6. Values 1 to 5 show digits from driverData. Values 0
		// and 6 show num3 and hide the no-drive block.
		int temp = week_date;
		if (temp > 0 && temp < 6) {

			todayNum3.setVisibility(View.GONE);
			layoutToday.setVisibility(View.VISIBLE);

			String[] day = driverData.getDate(temp);

			// An entry may have two digits, one digit or none. Any views left without a digit are
			// hidden.
			if (day != null && day.length == 2) {
				todayNum1.setText(day[0]);
				todayNum2.setText(day[1]);
			} else if (day != null && day.length == 1) {
				todayNum1.setText(day[0]);
				todayNum2.setVisibility(View.GONE);
			} else {
				// These calls only hide views. setLimit's common branch makes num1 and num2
				// visible again before each call, so a later weekday can show them.
				todayNum1.setVisibility(View.GONE);
				todayNum2.setVisibility(View.GONE);
			}
		} else {
			todayNum3.setVisibility(View.VISIBLE);
			todayNodrive.setVisibility(View.GONE);
		}

		// Tomorrow wraps inside the 0-to-5 range, so Friday (5) gives 0 and is shown as
		// unrestricted. Saturday (6) also gives 0, and Sunday (0) gives 1.
		if (temp + 1 > 5) {
			temp = 0;
		} else {
			temp = temp + 1;
		}

		if (temp > 0 && temp < 6) {

			tomorrowNum3.setVisibility(View.GONE);
			layoutTomorrow.setVisibility(View.VISIBLE);

			String[] day = driverData.getDate(temp);

			if (day != null && day.length == 2) {
				tomorrowNum1.setText(day[0]);
				tomorrowNum2.setText(day[1]);
			} else if (day != null && day.length == 1) {
				tomorrowNum1.setText(day[0]);
				tomorrowNum2.setVisibility(View.GONE);
			} else {
				tomorrowNum1.setVisibility(View.GONE);
				tomorrowNum2.setVisibility(View.GONE);
			}
		} else {
			tomorrowNum3.setVisibility(View.VISIBLE);
			tomorrowNodrive.setVisibility(View.GONE);
		}

	}

	/**
	 * @category 获取当前时间属于星期几
	 * @param dt
	 * @return
	 */
	public static int getWeekOfDate(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6. For
		// example, Wednesday is 4 - 1 = 3, and getWeekString(3) gives "周三".
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return w;
	}

	/**
	 * 获取星期的名字
	 * 
	 * @Title: getWeekString
	 * @param num
	 * @return String
	 */
	public static String getWeekString(int num) {
		String[] str = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// num must be 0 to 6, or the array lookup throws ArrayIndexOutOfBoundsException.
		return str[num];
	}

	/**
	 * 显示限行说明
	 */
	private void showDialog() {
		// A new dialog is built on each click and shows the current limitRules.
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
		dialog.setContentView(R.layout.upkeep_cost_dialog);
		ImageView closeView=(ImageView) dialog.findViewById(R.id.close_dialog_view);
		TextView txtShowMore=(TextView) dialog.findViewById(R.id.upkeepNoteView);
		txtShowMore.setText(limitRules);
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel() also dismisses the dialog.
				dialog.cancel();				
			}
		});
		
		dialog.show();
	}	

	/**
	 * 请求限行数据
	 * 
	 * @Title: query
	 * @param id
	 */
	private void query(String id) {

		Map<String, String> map = new HashMap<String, String>();
		// The only parameter is cityid; no signature is added here, unlike the picker's request.
		map.put("cityid", id);

		NetUpdatesTask<String> update = new NetUpdatesTask<String>(this,
				"https://app.vendor.example/v2/index.php/openapi/getdriverdate", false, true);
		// The result is posted to handler, which is bound to the main thread, so setLimit can
		// update views directly.
		update.setHandler(handler);
		update.setFlag(0);
		update.isShowExcepDialog(false);
		update.setAutoParserJson(false);
		update.setParams(map);
		update.setPostType(Constant.POST);
		update.execute();
	}

	private void setLimit(String data) {
		// The text is cached before parsing, including a cached copy being replayed, so limit.txt
		// always holds the last text handled.
		PackageUtils.saveStringToData(this, LIMIT_FILENAME, data);

		LimitLineParserImpl limitImpl = new LimitLineParserImpl();
		driverData = limitImpl.parseData(data);

		Log.d("LimitLineActivity--->", driverData.toString());
		// Both error branches toast the server message and return, leaving the previous layout and
		// digits on screen.
		if (driverData.getCode() == Global.POST_TOKEN_ERROR_CODE) {

			Toast.makeText(this, driverData.getErrorMsg(), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (driverData.getCode() != Global.POST_SUCCESS_CODE) {
			Toast.makeText(this, driverData.getErrorMsg(), Toast.LENGTH_SHORT)
					.show();
			return;
		} else {

			// Exact match on cityNames. Any other name, including the default 北京, uses the common
			// layout.
			if (cityNames.equals("长春") || cityNames.equals("兰州")) {

				// 长春
				if (cityNames.equals("长春")) {
					commonlayout.setVisibility(View.GONE);
					changchunlayout.setVisibility(View.VISIBLE);
					lanzhoulayout.setVisibility(View.GONE);

					todayNum1.setVisibility(View.GONE);
					todayNum2.setVisibility(View.GONE);
					todayNum3.setVisibility(View.GONE);
					todayNum4.setVisibility(View.VISIBLE);

					tomorrowNum1.setVisibility(View.GONE);
					tomorrowNum2.setVisibility(View.GONE);
					tomorrowNum3.setVisibility(View.GONE);
					tomorrowNum4.setVisibility(View.VISIBLE);

					todayLable.setVisibility(View.GONE);
					todayDifferent.setVisibility(View.VISIBLE);
					tomorrowLable.setVisibility(View.GONE);
					tomorrowDifferent.setVisibility(View.VISIBLE);
					// Changchun has no separate no-drive block for tomorrow; each day's digit is
					// shown through num4.
					tomorrowNodrive.setVisibility(View.GONE);

					// The list must have at least 7 entries, since today and tomorrow (0 to 6)
					// index into it. More than 7 entries would overrun datesChangChun. Only the
					// first digit of each entry is used, and a day without one shows "-".
					ArrayList<String[]> list = (ArrayList<String[]>) driverData
							.getDates();
					int i = 0;

					for (String[] str : list) {
						datesChangChun.get(i)[0].setText(str != null ? str[0] : "-");
						i++;
					}

					// today (0 to 6) indexes the list directly, so the list must hold an entry for
					// every weekday, Sunday first.
					int today = getWeekOfDate(new Date());
					todayDifferent.setText("今日 (" + getWeekString(today) + ")");
					todayNum4.setText(list.get(today) != null ? list.get(today)[0] : "-");
					// Wraps Saturday to Sunday: 6 + 1 = 7 > 6, so 0. Otherwise, for example,
					// Monday 1 becomes 2.
					if (today + 1 > 6) {
						today = 0;
					} else {
						today = today + 1;
					}
					tomorrowDifferent.setText("明日 (" + getWeekString(today) + ")");
					tomorrowNum4.setText(list.get(today) != null ? list.get(today)[0] : "-");
					txtNote.setText(driverData.getNote());
					// Kept so that showDialog shows the same note as txtNote.
					this.limitRules=driverData.getNote();

				} else if (cityNames.equals("兰州")) { // 兰州
					commonlayout.setVisibility(View.GONE);
					changchunlayout.setVisibility(View.GONE);
					lanzhoulayout.setVisibility(View.VISIBLE);

					todayNum1.setVisibility(View.VISIBLE);
					todayNum2.setVisibility(View.VISIBLE);
					todayNum3.setVisibility(View.GONE);
					todayNum4.setVisibility(View.GONE);

					tomorrowNum1.setVisibility(View.VISIBLE);
					tomorrowNum2.setVisibility(View.VISIBLE);
					tomorrowNum3.setVisibility(View.GONE);
					tomorrowNum4.setVisibility(View.GONE);

					todayLable.setVisibility(View.VISIBLE);
					todayNodrive.setVisibility(View.VISIBLE);
					todayDifferent.setVisibility(View.GONE);
					tomorrowLable.setVisibility(View.VISIBLE);
					tomorrowDifferent.setVisibility(View.GONE);
					tomorrowNodrive.setVisibility(View.VISIBLE);

					int today = getWeekOfDate(new Date());
					todayLable.setText("今日 (" + getWeekString(today) + ")");
					// Unlike the other branches, today is kept and tomorrow gets its own variable,
					// because both are needed below for the getDate lookups.
					int tomorrow = 0;
					if (today + 1 > 6) {
						tomorrow = 0;
					} else {
						tomorrow = today + 1;
					}
					tomorrowLable.setText("明日 (" + getWeekString(tomorrow) + ")");

					if (driverData != null) {
						// A day without an entry shows "-" for both digits, and a one-digit entry
						// shows its digit and "-".
						String[] day = driverData.getDate(today);
						Log.i( " today=" + today + "  day=" + Arrays.toString(day));
						todayNum1.setText(day != null ? day[0] : "-");
						todayNum2.setText(day != null && day.length > 1 ? day[1] : "-");

						day = driverData.getDate(tomorrow);
						tomorrowNum1.setText(day != null ? day[0] : "-");
						tomorrowNum2.setText(day != null && day.length > 1 ? day[1] : "-");
					}

					// Loops over 0 to 6 to match datesLanZhou's seven pairs, with Sunday at index
					// 0. A day with fewer than two digits shows "-" in both cells.
					for (int i = 0; i <= 6; i++) {

						String[] day = driverData.getDate(i);
						if (day != null && day.length >= 2) {
							datesLanZhou.get(i)[0].setText(day[0]);
							datesLanZhou.get(i)[1].setText(day[1]);
						} else {
							datesLanZhou.get(i)[0].setText("-");
							datesLanZhou.get(i)[1].setText("-");
						}

					}

					txtNote.setText(driverData.getNote());
					this.limitRules=driverData.getNote();

				}

			} else {
				// Every view's visibility is reset here because an earlier Changchun or Lanzhou
				// response may have changed it.
				commonlayout.setVisibility(View.VISIBLE);
				changchunlayout.setVisibility(View.GONE);
				lanzhoulayout.setVisibility(View.GONE);

				todayNum1.setVisibility(View.VISIBLE);
				todayNum2.setVisibility(View.VISIBLE);
				todayNum3.setVisibility(View.GONE);
				todayNum4.setVisibility(View.GONE);

				tomorrowNum1.setVisibility(View.VISIBLE);
				tomorrowNum2.setVisibility(View.VISIBLE);
				tomorrowNum3.setVisibility(View.GONE);
				tomorrowNum4.setVisibility(View.GONE);

				todayLable.setVisibility(View.VISIBLE);
				todayDifferent.setVisibility(View.GONE);
				tomorrowLable.setVisibility(View.VISIBLE);
				tomorrowDifferent.setVisibility(View.GONE);
				// Set visible before setCurrentDate, which hides it again when tomorrow falls on a
				// weekend day.
				tomorrowNodrive.setVisibility(View.VISIBLE);

				int today = getWeekOfDate(new Date());
				// Must follow the visibility resets above, since setCurrentDate only hides or
				// shows on top of them.
				setCurrentDate(today);
				todayLable.setText("今日 (" + getWeekString(today) + ")");
				// today is reused as tomorrow's index: Saturday 6 gives 0, and Friday 5 gives 6.
				if (today + 1 > 6) {
					today = 0;
				} else {
					today = today + 1;
				}
				tomorrowLable.setText("明日 (" + getWeekString(today) + ")");

				// Weekdays 1 to 5 fill dates rows 0 to 4. Weekend days have no row in this layout.
				for (int i = 1; i <= 5; i++) {
					String[] day = driverData.getDate(i);
					if (day != null && day.length >= 2) {
						dates.get(i - 1)[0].setText(day[0]);
						dates.get(i - 1)[1].setText(day[1]);
					} else {
						dates.get(i - 1)[0].setText("-");
						dates.get(i - 1)[1].setText("-");
					}

				}

				txtNote.setText(driverData.getNote());
				this.limitRules=driverData.getNote();

			}

		}
	}

}
