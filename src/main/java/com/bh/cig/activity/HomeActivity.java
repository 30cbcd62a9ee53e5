/*
 * Drives the home screen: it picks a logged-in or logged-out header from the global login state in
 * Contant, sends taps on twelve tiles spread over a two-page ViewPager to other screens, and runs
 * the daily sign-in. Sign-in moves through showDialog, which builds the mood dialog and binds its
 * views into fields. A mood tile then sets moodAbb and the selection flag, and the dialog's sign
 * button calls querySign. querySign posts a signed request whose reply comes back through handler
 * to submitSign. onCreate must run init before onResume, since onResume writes into views that
 * init looks up, and the mood fields exist only after showDialog has run.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.App;
import com.bh.cig.IndexActivity;
import com.bh.cig.R;
import com.bh.cig.UpdateUser;
import com.bh.cig.adapter.HomeViewPagerAdapter;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.SharedPreferencesUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 首页Activity
 * */
public class HomeActivity extends Activity implements View.OnClickListener {
	private Button loginBt, registBt;// 未登陆布局中登陆、注册按钮
	/**
	 * Holds the page just inflated inside init's loop; each page is added to pageViews before the
	 * next inflation overwrites this field.
	 */
	private View views;
	private LinearLayout linearLayout, unLoginLayout, signLayout;// signLayout 已登陆签到布局 unLoginLayout
									// 未登录签到布局
	private RelativeLayout moodText1, moodText2, moodText3, moodText4,
			moodText5, moodText6, moodText7, moodText8;
	private TextView signBt, usernameText, moodtext, moodtexts1, moodtexts2,
			moodtexts3, moodtexts4, moodtexts5, moodtexts6, moodtexts7,
			moodtexts8, alertMoodtext;// signBt签到按钮
	private EditText inputMood;// 签到时填写签到心情
	/**
	 * unsingLayout is also the tap target that opens the sign dialog; signView keeps exactly one
	 * of these two layouts visible.
	 */
	private RelativeLayout unsingLayout, signedLayout;// 显示签到与已经签到的布局
	/**
	 * The selection views live in the pager pages and the mood views in the dialog, so they stay
	 * null until init or showDialog binds them.
	 */
	private ImageView closeAlert, defaultImg, moodPic1, moodPic2, moodPic3,
			moodPic4, moodPic5, moodPic6, moodPic7, moodPic8, selection01,
			selection02, selection03, selection04, selection05, selection06,
			selection07, selection08, selection09, selection10,
			selection11, selection12, moodBg1, moodBg2, moodBg3, moodBg4,
			moodBg5, moodBg6, moodBg7, moodBg8, dot, dot1, dot2;// defaultImg个人头像
	private ImageView[] dots;// 导航标示
	private ViewPager viewPager;

	/**
	 * Pages handed to HomeViewPagerAdapter in the order of pagers, so page 0 carries tiles 01 to
	 * 06 and page 1 carries tiles 07 to 12.
	 */
	private List<View> pageViews;
	private Button alertSignBt;
	private Dialog dialog;
	/**
	 * moodStr holds the text shown in moodtext and, after querySign, the prefixed text that
	 * submitSign stores on the user; moodAbb is the code sent as the pic parameter.
	 */
	private String username, msgs, upMoodText, moodStr, moodAbb;
	private int currentIndex;
	int index = 0;
	/**
	 * The layouts init inflates; position 0 and 1 must match init's branch that looks up tiles
	 * 01–06 on the first page and 07–12 on the second.
	 */
	private int[] pagers = { R.layout.home_viewpager_1, R.layout.home_viewpager_2 };
	/**
	 * isSign is set to true only in submitSign; isMoodPicSelect is set by any mood tile, and the
	 * sign button refuses to submit while it is false.
	 */
	private boolean isSign = false, isMoodPicSelect = false;
	/**
	 * Source of the city and URL read by the tile 09 handler.
	 */
	private SharedPreferencesUtil spUtil;

	/**
	 * Only messages with what == DID_SUCCEED are treated as a sign reply and passed to submitSign; any other
	 * message is ignored. The handler is created on the main thread, so submitSign may update
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED){
				submitSign(msg.obj);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		spUtil = SharedPreferencesUtil.getInstance(this);
		App.updateApp(this,false);// 查询更新版本
		// init binds every header view and the pager; onResume, which the framework calls after
		// onCreate, relies on those fields being set.
		init();
	}

	@Override
	public void onResume() {
		// Checked on every resume because a login or logout in another screen changes Contant's
		// global state while this activity is paused; the header is rebuilt to match it.
		if (Contant.isLogin()) {
			unLoginLayout.setVisibility(View.GONE);
			signLayout.setVisibility(View.VISIBLE);
			username = Contant.loginUser.getUserName();
			usernameText.setText(username);
			// The stored sign text goes into moodStr so that the signView call below, which also
			// writes moodtext, shows the same text.
			moodStr = Contant.loginUser.getSinhtml();
			Log.i("sign=" + Contant.loginUser.getSinhtml());
			// With an avatar URL, the placeholder frame is cleared and the picture is fetched
			// through App.dowloadPic; otherwise the default image and frame are restored, which
			// also replaces an avatar left over from an earlier user.
			if (!TextUtils.isEmpty(Contant.loginUser.getUserimg())) {
				defaultImg.setBackgroundDrawable(null);
				App.dowloadPic(Contant.loginUser.getUserimg(), defaultImg);
			} else {
				defaultImg.setImageResource(R.drawable.icon_default_personal_img);
				defaultImg
						.setBackgroundResource(R.drawable.center_photo_bg);
			}
			moodtext.setText(moodStr);
			// The signed layout appears only when the stored sign date is today according to
			// App.isDateToday; a user whose stored date is yesterday sees the unsigned layout and
			// can sign again.
			if (App.isDateToday(Contant.loginUser.getSinhtmldate())) {
				signView(true);
			} else {
				signView(false);
			}
			// The instance is not kept; constructing it with the application context is the whole
			// call.
			new UpdateUser(getApplicationContext());
		} else {
			// Logged-out state: reset the avatar to the placeholder and show the login/register
			// block in place of the sign block.
			defaultImg.setImageResource(R.drawable.icon_default_personal_img);
			defaultImg.setBackgroundResource(R.drawable.center_photo_bg);
			unLoginLayout.setVisibility(View.VISIBLE);
			signLayout.setVisibility(View.GONE);
			defaultImg.setImageResource(R.drawable.icon_default_personal_img);
		}
		super.onResume();
	}

	/** 初始化控件及取值显示签到状态 */
	public void init() {
		// Must exist before the loop below fills it; the adapter receives this same list.
		pageViews = new ArrayList<View>();
		loginBt = (Button) findViewById(R.id.home_login);
		loginBt.setOnClickListener(this);
		registBt = (Button) findViewById(R.id.home_regist);
		registBt.setOnClickListener(this);
		unLoginLayout = (LinearLayout) findViewById(R.id.home_unlogin_layout);
		// onClick has no case for this layout's own id, so only its login and register buttons
		// lead anywhere.
		unLoginLayout.setOnClickListener(this);
		signLayout = (LinearLayout) findViewById(R.id.home_sign);
		signBt = (TextView) findViewById(R.id.home_unsign_button);
		unsingLayout = (RelativeLayout) findViewById(R.id.home_unsign_layout);
		// Tapping the unsigned block is the entry to sign-in; see the home_unsign_layout case in
		// onClick.
		unsingLayout.setOnClickListener(this);
		signedLayout = (RelativeLayout) findViewById(R.id.home_signed_layout);
		dot1 = (ImageView) findViewById(R.id.home_dot1);
		dot2 = (ImageView) findViewById(R.id.home_dot2);
		defaultImg = (ImageView) findViewById(R.id.home_personalImg);// 个人头像
		defaultImg.setOnClickListener(this);
		usernameText = (TextView) findViewById(R.id.home_username);
		moodtext = (TextView) findViewById(R.id.home_moodtext);
		// init uses INVISIBLE here while onResume uses GONE; onResume runs right after onCreate,
		// so its values are the ones that remain.
		if (Contant.isLogin()) {
			unLoginLayout.setVisibility(View.INVISIBLE);
			signLayout.setVisibility(View.VISIBLE);
			username = Contant.loginUser.getUserName();
			usernameText.setText(username);
		} else {
			unLoginLayout.setVisibility(View.VISIBLE);
			signLayout.setVisibility(View.INVISIBLE);
		}
		// isSign is still false here, so the unsigned layout shows until onResume checks the
		// stored sign date.
		signView(isSign);
		// Two passes, one per layout in pagers; ids are looked up on the newly inflated page
		// rather than on the activity, because the pages are not attached to the window yet.
		for (int i = 0; i < 2; i++) {
			views = LayoutInflater.from(this).inflate(pagers[i],
					null);
			// All twelve tiles register this activity as their click listener, so their actions
			// live in onClick.
			if (i == 0) {
				selection01 = (ImageView) views
						.findViewById(R.id.home_selection_01);// 首页12个位置按钮
				selection01.setOnClickListener(this);
				selection02 = (ImageView) views
						.findViewById(R.id.home_selection_02);// 首页12个位置按钮
				selection02.setOnClickListener(this);
				selection03 = (ImageView) views
						.findViewById(R.id.home_selection_03);// 首页12个位置按钮
				selection03.setOnClickListener(this);
				selection04 = (ImageView) views
						.findViewById(R.id.home_selection_04);// 首页12个位置按钮
				selection04.setOnClickListener(this);
				selection05 = (ImageView) views
						.findViewById(R.id.home_selection_05);// 首页12个位置按钮
				selection05.setOnClickListener(this);
				selection06 = (ImageView) views
						.findViewById(R.id.home_selection_06);// 首页12个位置按钮
				selection06.setOnClickListener(this);
			} else {
				selection07 = (ImageView) views
						.findViewById(R.id.home_selection_07);// 首页12个位置按钮
				selection07.setOnClickListener(this);
				selection08 = (ImageView) views
						.findViewById(R.id.home_selection_08);// 首页12个位置按钮
				selection08.setOnClickListener(this);
				selection09 = (ImageView) views
						.findViewById(R.id.home_selection_09);// 首页12个位置按钮
				selection09.setOnClickListener(this);
				selection10 = (ImageView) views
						.findViewById(R.id.home_selection_10);// 首页12个位置按钮
				selection10.setOnClickListener(this);
				selection11 = (ImageView) views
						.findViewById(R.id.home_selection_11);// 首页12个位置按钮
				selection11.setOnClickListener(this);
				selection12 = (ImageView) views
						.findViewById(R.id.home_selection_12);// 首页12个位置按钮
				selection12.setOnClickListener(this);
			}
			pageViews.add(views);
		}

		dots = new ImageView[2];
		// 实例化ViewPager
		viewPager = (ViewPager) findViewById(R.id.home_viewpager);
		// 绑定适配器
		viewPager.setAdapter(new HomeViewPagerAdapter(pageViews));
		// 设置ViewPager页面切换监听器
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/** 显示签到布局 */
	public void signView(boolean isSign) {
		// Shows exactly one of the two sign layouts and refreshes moodtext from moodStr, so
		// moodStr must already hold the wanted text when this is called.
		if (isSign) {
			unsingLayout.setVisibility(View.GONE);
			signedLayout.setVisibility(View.VISIBLE);
		} else {
			unsingLayout.setVisibility(View.VISIBLE);
			signedLayout.setVisibility(View.GONE);
		}
		moodtext.setText(moodStr);
	}

	@Override
	public void onClick(View v) {
		// One switch serves the header, the twelve tiles and every control inside the sign dialog,
		// because each of them uses this activity as its listener.
		switch (v.getId()) {
		case R.id.home_personalImg:
			// A logged-out tap opens login with isShowText and clears Contant's login flag and
			// user; a logged-in tap asks IndexActivity to switch its menu to the shopping-cart
			// entry.
			if (!Contant.isLogin()) {
				Intent intent20 = new Intent(this, LoginActivity.class);
				intent20.putExtra("isShowText", true);
				startActivity(intent20);
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				IndexActivity.getInstance().updateMenu(R.id.menu_shoppingcart);
			}
			break;
		case R.id.home_login:
			Intent intent1 = new Intent(this, LoginActivity.class);
			// Started with request code 1; when this screen returns, onResume refreshes the header
			// from the new login state.
			startActivityForResult(intent1,1);
			break;
		case R.id.home_regist:
			Intent intent2 = new Intent(this, RegistActivity.class);
			startActivityForResult(intent2,1);
			break;
		case R.id.home_unsign_layout:// 签到
			// Signing requires a login; a logged-in user gets a newly built mood dialog on every
			// tap.
			if (!Contant.isLogin()) {
				Intent intentSgn = new Intent(this, LoginActivity.class);
				intentSgn.putExtra("isShowText", true);
				startActivity(intentSgn);
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				showDialog();
			}
			break;
		case R.id.home_selection_01:
			Intent intent = new Intent(this, DealersInquiresActivity.class);
			startActivityForResult(intent,1);
			break;
		case R.id.home_selection_02:
			if (!Contant.isLogin()) {
				Intent intent02 = new Intent(this, LoginActivity.class);
				intent02.putExtra("isShowText", true);
				startActivity(intent02);
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				// Owner status picks the route: "2" shows the audit toast and refreshes the user,
				// any other value except "1" (null included) opens owner certification with
				// isCenter, and only "1" opens the tile's own screen.
				if ("2".equals(Contant.loginUser.getIsCarowner())) {
					new UpdateUser(this.getApplicationContext());
					Toast.makeText(this, R.string.owner_audit, Toast.LENGTH_LONG)
							.show();
				} else if (!"1".equals(Contant.loginUser.getIsCarowner())) {
					Intent intent02 = new Intent(this,
							OwnerCertificationActivity.class);
					intent02.putExtra("isCenter", true);
					startActivity(intent02);
				} else {// 已经认证
					// Tiles 03, 10 and 12 repeat this same three-way owner check; only the final
					// target screen and whether a result is requested differ.
					Intent intent02 = new Intent(this, MaintenanceActivity.class);
					startActivityForResult(intent02,1);
				}
			}

			break;
		case R.id.home_selection_03:
			if (!Contant.isLogin()) {
				Intent intent03 = new Intent(this, LoginActivity.class);
				intent03.putExtra("isShowText", true);
				startActivity(intent03);
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				if ("2".equals(Contant.loginUser.getIsCarowner())) {
					new UpdateUser(this.getApplicationContext());
					Toast.makeText(this, R.string.owner_audit, Toast.LENGTH_LONG)
							.show();
				} else if (!"1".equals(Contant.loginUser.getIsCarowner())) {
					Intent intent02 = new Intent(this,
							OwnerCertificationActivity.class);
					intent02.putExtra("isCenter", true);
					startActivity(intent02);
				} else {// 已经认证
					Intent intent03 = new Intent(this, InsuranceActivity.class);
					startActivityForResult(intent03,1);
				}
			}
			break;
		case R.id.home_selection_04:
			// Tiles 01, 04, 05, 06, 07, 08, 09 and 11 need no login; only 02, 03, 10 and 12 and
			// the avatar and sign entries check it.
			Intent intent4 = new Intent(this, BookingFormActivity.class);
			startActivityForResult(intent4,1);
			break;
		case R.id.home_selection_05:
			Intent intent5 = new Intent(this, ActiveMessageActivity.class);
			startActivity(intent5);
			break;
		case R.id.home_selection_06:
			Intent intent6 = new Intent(this, ExchangeCenterActivity.class);
			startActivity(intent6);
			break;
		case R.id.home_selection_07:
			Intent intent7 = new Intent(this, AssistantActivity.class);
			startActivityForResult(intent7,1);
			break;
		case R.id.home_selection_08:
			Intent intent8 = new Intent(this, LimitLineActivity.class);
			startActivity(intent8);
			break;
		case R.id.home_selection_09:// 查询违章
			// The stored city falls back to the same literal that the test below compares with, so
			// a user with no stored city gets the native query screen.
			String cityName = spUtil.getString("TicketQueryCity", "北京");
			String url = spUtil.getString("TicketQueryurl");
			Intent intent9;
			// Only that exact city opens TicketQueryActivity; any other stored city opens
			// TicketWebActivity. Both screens get the same city and url extras.
			if (cityName.equals("北京")) {
				intent9 = new Intent(this, TicketQueryActivity.class);
			} else {
				intent9 = new Intent(this, TicketWebActivity.class);
			}
			intent9.putExtra("cityName", cityName);
			intent9.putExtra("url", url);
			startActivity(intent9);
			break;
		case R.id.home_selection_10:
			if (!Contant.isLogin()) {
				Intent intent10 = new Intent(this, LoginActivity.class);
				intent10.putExtra("isShowText", true);
				startActivity(intent10);
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				if ("2".equals(Contant.loginUser.getIsCarowner())) {
					Toast.makeText(this, R.string.owner_audit, Toast.LENGTH_LONG)
							.show();
					new UpdateUser(this.getApplicationContext());
				} else if (!"1".equals(Contant.loginUser.getIsCarowner())) {
					Intent intent02 = new Intent(this,
							OwnerCertificationActivity.class);
					intent02.putExtra("isCenter", true);
					startActivity(intent02);
				} else {// 已经认证
					Intent intent10 = new Intent(this, NoteBookActivity.class);
					startActivity(intent10);
				}
			}
			break;
		case R.id.home_selection_11:
			Intent intent11 = new Intent(this, AttachmentPriceActivity.class);
			startActivity(intent11);
			break;
		case R.id.home_selection_12:
			if (!Contant.isLogin()) {
				Intent intent12 = new Intent(this, LoginActivity.class);
				intent12.putExtra("isShowText", true);
				startActivity(intent12);
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else {
				if ("2".equals(Contant.loginUser.getIsCarowner())) {
					Toast.makeText(this, R.string.owner_audit, Toast.LENGTH_LONG)
							.show();
					new UpdateUser(this.getApplicationContext());
				} else if (!"1".equals(Contant.loginUser.getIsCarowner())) {
					Intent intent02 = new Intent(this,
							OwnerCertificationActivity.class);
					intent02.putExtra("isCenter", true);
					startActivity(intent02);
				} else {// 已经认证
					Intent intent12 = new Intent(this, IntegralActivity.class);
					startActivityForResult(intent12,1);
				}
			}
			break;
		// Each mood tile shows only its own label and highlight and hides the other seven, then
		// records its label text and the code from Contant.getMoodAbb using a zero-based index.
		case R.id.alert_moodPic_1:// 签到心情选择
			moodText1.setVisibility(View.VISIBLE);
			moodBg1.setVisibility(View.VISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts1.getText().toString();
			moodAbb = Contant.getMoodAbb(0);
			break;
		case R.id.alert_moodPic_2:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.VISIBLE);
			moodBg2.setVisibility(View.VISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts2.getText().toString();
			// The index is one less than the tile number (tile 2 uses 1, tile 8 uses 7), so keep
			// it in step if tiles are reordered in the layout.
			moodAbb = Contant.getMoodAbb(1);
			break;
		case R.id.alert_moodPic_3:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.VISIBLE);
			moodBg3.setVisibility(View.VISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts3.getText().toString();
			moodAbb = Contant.getMoodAbb(2);
			break;
		case R.id.alert_moodPic_4:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.VISIBLE);
			moodBg4.setVisibility(View.VISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts4.getText().toString();
			moodAbb = Contant.getMoodAbb(3);
			break;
		case R.id.alert_moodPic_5:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.VISIBLE);
			moodBg5.setVisibility(View.VISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts5.getText().toString();
			moodAbb = Contant.getMoodAbb(4);
			break;
		case R.id.alert_moodPic_6:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.VISIBLE);
			moodBg6.setVisibility(View.VISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts6.getText().toString();
			moodAbb = Contant.getMoodAbb(5);
			break;
		case R.id.alert_moodPic_7:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.VISIBLE);
			moodBg7.setVisibility(View.VISIBLE);
			moodText8.setVisibility(View.INVISIBLE);
			moodBg8.setVisibility(View.INVISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts7.getText().toString();
			moodAbb = Contant.getMoodAbb(6);
			break;
		case R.id.alert_moodPic_8:// 签到心情选择
			moodText1.setVisibility(View.INVISIBLE);
			moodBg1.setVisibility(View.INVISIBLE);
			moodText2.setVisibility(View.INVISIBLE);
			moodBg2.setVisibility(View.INVISIBLE);
			moodText3.setVisibility(View.INVISIBLE);
			moodBg3.setVisibility(View.INVISIBLE);
			moodText4.setVisibility(View.INVISIBLE);
			moodBg4.setVisibility(View.INVISIBLE);
			moodText5.setVisibility(View.INVISIBLE);
			moodBg5.setVisibility(View.INVISIBLE);
			moodText6.setVisibility(View.INVISIBLE);
			moodBg6.setVisibility(View.INVISIBLE);
			moodText7.setVisibility(View.INVISIBLE);
			moodBg7.setVisibility(View.INVISIBLE);
			moodText8.setVisibility(View.VISIBLE);
			moodBg8.setVisibility(View.VISIBLE);
			isMoodPicSelect = true;
			upMoodText = moodtexts8.getText().toString();
			moodAbb = Contant.getMoodAbb(7);
			break;
		case R.id.alert_signBt:// 获取签到心情
			// The hint is the fallback, so an empty input still submits the hint's text; typed
			// text replaces it, and in both cases moodtext is updated before the request is sent.
			moodStr = inputMood.getHint().toString();// hint 展示的提示文字

			if (TextUtils.isEmpty(inputMood.getText())) {
				moodtext.setText(moodStr);
			} else {
				moodStr = inputMood.getText().toString();// 上传的文字

				moodtext.setText(moodStr);
			}
			// Without a chosen mood the dialog stays open and shows a toast; otherwise the dialog
			// is closed first and the request starts.
			if (isMoodPicSelect) {
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				querySign();
			} else {
				Toast.makeText(this, "请选择心情", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/***
	 * 上传心情数据
	 */
	private void querySign() {
		// The prefix is written into the field itself, so after a successful reply submitSign
		// stores and shows the prefixed text; the sign button rebuilds moodStr from the dialog on
		// every press.
		moodStr = "[车管家签到]" + moodStr;// 上传的文字
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Contant.loginUser.getUid());
		map.put("type", "1");
		map.put("pic", moodAbb);// 返回心情图片ID 汉字根据图片ID一一对应
		// The title is converted by App.half2Fullchange before signing, so the signature covers
		// the converted text.
		map.put("title", App.half2Fullchange(moodStr));
		map.put("client_id", "5");
		// The signature is computed over the map with Contant.token and then added to it, so every
		// other parameter must be put before this point or the signature won't cover it.
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Posts the map; the reply reaches handler, and setAutoParserJson(false) leaves the raw
		// text for submitSign to parse.
		NetUpdatesTask<String> netUpdatesTask = new NetUpdatesTask<String>(this,
				"https://app.carclub.example/v2/index.php/member/sign", false, true);
		netUpdatesTask.setHandler(handler);
		netUpdatesTask.setFlag(0);
		netUpdatesTask.isShowExcepDialog(false);
		netUpdatesTask.setAutoParserJson(false);
		netUpdatesTask.setParams(map);
		netUpdatesTask.setPostType(Constant.POST);
		netUpdatesTask.execute();
	}

	/***
	 * 上传心情数据返回结果
	 * 
	 * @param data
	 */
	private void submitSign(Object data) {
		try {
			// data is the raw reply text; a reply that is not a JSON object throws JSONException,
			// which is only logged, so the user sees no message.
			JSONObject jsonObj = new JSONObject(data.toString());
			// A reply without a code field is judged with Global.JSON_NO_ERROR_CODE as its code,
			// so it counts as success only when that constant equals Global.POST_SUCCESS_CODE.
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				// getString throws if msg is missing, which jumps to the catch before any state
				// below is changed.
				msgs = jsonObj.getString("msg");
				Contant.loginUser.setSinhtml(moodStr);
				// onResume shows the signed layout from this date (App.isDateToday).
				Contant.loginUser.setSinhtmldate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				// Updating the shared user object means onResume, after the activity returns,
				// shows the signed layout with this text for the rest of the day.
				moodtext.setText(Contant.loginUser.getSinhtml());
				dialog.cancel();
				unsingLayout.setVisibility(View.GONE);
				signedLayout.setVisibility(View.VISIBLE);
				// isSign records success for this activity instance; the analytics event is sent
				// only on success.
				isSign = true;
				MobclickAgent.onEvent(this, Global.SIGN);
			} else {
				// A failure shows the server's msg when it is present and non-empty, otherwise a
				// generic toast; local state stays unchanged so the user can try again.
				if (jsonObj.has("msg")
						&& !TextUtils.isEmpty(jsonObj.getString("msg"))) {
					Toast.makeText(this, jsonObj.getString("msg"),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "签到失败", Toast.LENGTH_LONG).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出对话框 对心情等数据进行设置
	 * */
	private void showDialog() {
		// A new Dialog is built on each call and its views are rebound into the shared fields, so
		// onClick always acts on the latest dialog.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mood_alertdialog_layout);
		closeAlert = (ImageView) dialog.findViewById(R.id.alert_close);
		closeAlert.setOnClickListener(this);
		// Each mood is bound as a group of label container, picture, highlight and label text;
		// only the picture gets a click listener, and its id selects the matching case in onClick.
		moodText1 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_1);
		moodPic1 = (ImageView) dialog.findViewById(R.id.alert_moodPic_1);
		moodBg1 = (ImageView) dialog.findViewById(R.id.alert_moodbg_1);
		moodtexts1 = (TextView) dialog.findViewById(R.id.alert_moodText_kaixin);
		moodPic1.setOnClickListener(this);
		moodText2 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_2);
		moodPic2 = (ImageView) dialog.findViewById(R.id.alert_moodPic_2);
		moodBg2 = (ImageView) dialog.findViewById(R.id.alert_moodbg_2);
		moodtexts2 = (TextView) dialog.findViewById(R.id.alert_moodText_nanguo);
		moodPic2.setOnClickListener(this);
		moodText3 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_3);
		moodPic3 = (ImageView) dialog.findViewById(R.id.alert_moodPic_3);
		moodBg3 = (ImageView) dialog.findViewById(R.id.alert_moodbg_3);
		moodtexts3 = (TextView) dialog.findViewById(R.id.alert_moodText_wuliao);
		moodPic3.setOnClickListener(this);
		moodText4 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_4);
		moodPic4 = (ImageView) dialog.findViewById(R.id.alert_moodPic_4);
		moodBg4 = (ImageView) dialog.findViewById(R.id.alert_moodbg_4);
		moodtexts4 = (TextView) dialog.findViewById(R.id.alert_moodText_yumen);
		moodPic4.setOnClickListener(this);
		moodText5 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_5);
		moodPic5 = (ImageView) dialog.findViewById(R.id.alert_moodPic_5);
		moodBg5 = (ImageView) dialog.findViewById(R.id.alert_moodbg_5);
		moodtexts5 = (TextView) dialog.findViewById(R.id.alert_moodText_yonglan);
		moodPic5.setOnClickListener(this);
		moodText6 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_6);
		moodPic6 = (ImageView) dialog.findViewById(R.id.alert_moodPic_6);
		moodBg6 = (ImageView) dialog.findViewById(R.id.alert_moodbg_6);
		moodtexts6 = (TextView) dialog.findViewById(R.id.alert_moodText_shuai);
		moodPic6.setOnClickListener(this);
		moodText7 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_7);
		moodPic7 = (ImageView) dialog.findViewById(R.id.alert_moodPic_7);
		moodBg7 = (ImageView) dialog.findViewById(R.id.alert_moodbg_7);
		moodtexts7 = (TextView) dialog.findViewById(R.id.alert_moodText_fendou);
		moodPic7.setOnClickListener(this);
		moodText8 = (RelativeLayout) dialog.findViewById(R.id.alert_moodText_8);
		moodPic8 = (ImageView) dialog.findViewById(R.id.alert_moodPic_8);
		moodBg8 = (ImageView) dialog.findViewById(R.id.alert_moodbg_8);
		moodtexts8 = (TextView) dialog.findViewById(R.id.alert_moodText_cahan);
		moodPic8.setOnClickListener(this);
		alertSignBt = (Button) dialog.findViewById(R.id.alert_signBt);// 签到
		alertSignBt.setOnClickListener(this);
		// The input's hint is read as the fallback mood text when the sign button is pressed with
		// an empty field.
		inputMood = (EditText) dialog.findViewById(R.id.alert_input_mood);
		alertMoodtext = (TextView) dialog.findViewById(R.id.alert_mood_text);
		alertMoodtext.setText("每日签到即可获得壹马会50马力奖励");// 签到文字说明
		// This listener replaces the one set right after findViewById, so the close button cancels
		// the dialog directly and never reaches onClick.
		closeAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	// 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Only onPageSelected does any work; the scroll callbacks are left empty.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// 设置底部小点选中状态
			if (arg0 == 0) {
				// With two pages, any index other than 0 means page 1, and dot1 and dot2 swap the
				// highlighted and plain drawables; a third page would reuse the page-1 state.
				dot1.setImageResource(R.drawable.point_pagebule);
				dot2.setImageResource(R.drawable.point_pagewhite);
			} else {
				dot2.setImageResource(R.drawable.point_pagebule);
				dot1.setImageResource(R.drawable.point_pagewhite);
			}
		}

	}
}
