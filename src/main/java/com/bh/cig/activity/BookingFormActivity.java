/*
 * A service-booking form screen that pre-fills itself from the logged-in user, a cached car list
 * file and a per-user saved JSON draft. It fetches the bookable service types over the network and
 * lets the user pick car model, plate prefix and dealer in child activities, whose results return
 * through onActivityResult by request codes 0, 2 and 1. Choosing a service type fills
 * selectBookService, which supplies the date and time options; time slots are then filtered
 * against the chosen day. submit checks login and car-owner status, validates each field, saves a
 * draft, signs the parameters and posts the order, and handler turns the reply into a toast,
 * finish or a jump to login. initDatas and setListener use the views bound in initViews.
 */
package com.bh.cig.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.App;
import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.UpdateUser;
import com.bh.cig.common.SelectDialog;
import com.bh.cig.entity.BookServiceType;
import com.bh.cig.entity.CarType;
import com.bh.cig.entity.Dealer;
import com.bh.cig.entity.Demio;
import com.bh.cig.parserimpl.DemioParserImpl;
import com.bh.cig.parserimpl.ServiceTypeParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.Utils;
import com.bh.framework.network.AsyncImageLoader;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @module 预约
 */
public class BookingFormActivity extends BaseActivity {

	private static final String DEALER_NAME = "yuyuedealer.dta";
	/**
	 * Suffix of the draft file name. The user's uid is prepended, so each user has a separate
	 * draft; uid "42" gives "42frominfo.txt".
	 */
	private static final String FORMINFO_NAME = "frominfo.txt";
	/**
	 * 顶部标题栏
	 */
	private TextView titleView;
	/**
	 * 返回栏
	 */
	private LinearLayout backButton;

	/**
	 * Holds the last list parsed by dealTypeResult; dealDemioResult uses a local variable of the
	 * same name instead.
	 */
	private List<Demio> demioEntry;
	/**
	 * demioId is sent as "cartype" and must be non-empty for submit to proceed; it is set from the
	 * cached car list or from the car picker result.
	 */
	private String demioId, demioName;
	private RelativeLayout carTypeLayout;
	private TextView carNameView, carItemNameView;
	private ImageView carImageView;
	private CompoundButton demioRadioBtn;
	/**
	 * Id of the chosen service type; 0 means none chosen, and submit stops with a toast in that
	 * case.
	 */
	private int serviceId;
	/**
	 * Filled by handlerService when the service-type request succeeds; while null, tapping the
	 * service spinner shows a toast instead of the dialog.
	 */
	private ArrayList<BookServiceType> bookServiceTypeList;
	/**
	 * The chosen service; its date and time lists feed showChoiceDialog, and while it is null both
	 * pickers refuse to open.
	 */
	private BookServiceType selectBookService;
	/**
	 * Radio button of the row last clicked in the service dialog, unchecked when another row is
	 * clicked.
	 */
	protected RadioButton serviceDemioRadioBtn;
	private Button selectAbbBtn;
	private RelativeLayout dateSpinnerLayout, timeSpinnerLayout;
	private RelativeLayout serviceDemioSpinner;
	private TextView demioSpinner;
	private RelativeLayout serviceDealerSpinner;
	private TextView dealerSpinner;
	/**
	 * Comes from the "dealer" intent extra, else from the saved draft, else from the dealer
	 * picker; submit requires it non-null.
	 */
	private Dealer dealer;

	private LayoutInflater inflater;

	private EditText nameEditText, phoneEditText, carNumEditText, mileEditText;
	private EditText aboutEditText;
	private TextView dateSpinner, timeSpinner;

	/**
	 * Both calendars carry the current time of day, so choosing today compares equal or later and
	 * is kept; only earlier days are replaced by today. Month is zero-based, so month 0 and day 5
	 * are shown as "-1-5" after the year.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			dateSpinnerLayout.setEnabled(true);
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			Calendar setCalendar = Calendar.getInstance();
			setCalendar.set(year, month, dayOfMonth);
			long setTime = setCalendar.getTimeInMillis();
			// 选择的日期早于当前时间时，改用今天
			if (currentTime > setTime) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			}
			dateSpinner.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
		}
	};

	/**
	 * Binds every view, hides the top title layout, fills the car header from the cached list when
	 * the logged-in user has a car type, then pre-fills the plate.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.booking_form);
		inflater = getLayoutInflater();
		titleView = (TextView) findViewById(R.id.top_title_title);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		carTypeLayout = (RelativeLayout) findViewById(R.id.imageview_calc_top);
		Button submitBtn = (Button) findViewById(R.id.submit_button);
		selectAbbBtn = (Button) findViewById(R.id.abbreviationBtn);

		serviceDemioSpinner = (RelativeLayout) findViewById(R.id.serviceDemioSpinner);
		demioSpinner = (TextView) findViewById(R.id.demioSpinner);

		serviceDealerSpinner = (RelativeLayout) findViewById(R.id.dealerDemioSpinner);
		dealerSpinner = (TextView) findViewById(R.id.dealerSpinner);

		nameEditText = (EditText) findViewById(R.id.nameEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		carNumEditText = (EditText) findViewById(R.id.carNumEditText);
		mileEditText = (EditText) findViewById(R.id.mileEditText);

		dateSpinnerLayout = (RelativeLayout) findViewById(R.id.dateSpinnerLayout);
		dateSpinner = (TextView) findViewById(R.id.dateSpinner);
		timeSpinnerLayout = (RelativeLayout) findViewById(R.id.timeSpinnerLayout);
		timeSpinner = (TextView) findViewById(R.id.timeSpinner);
		aboutEditText = (EditText) findViewById(R.id.aboutEditText);

		carNameView = (TextView) findViewById(R.id.car_name_textView);
		carItemNameView = (TextView) findViewById(R.id.car_item_name_textView);
		carImageView = (ImageView) findViewById(R.id.car_type_image);

		submitBtn.setOnClickListener(this);

		((LinearLayout) findViewById(R.id.top_title_layout))
				.setVisibility(View.GONE);

		// Without a login or a stored car type the car header keeps its layout defaults and
		// demioId stays null until the user picks a car.
		if (Contant.isLogin()
				&& !TextUtils.isEmpty(Contant.loginUser.getCarType())) {
			setCenterCar();
		}
		setCarNum();
	}

	/**
	 * Splits the stored plate into its first character, shown on the prefix button, and the rest,
	 * shown in the field; "X12345" gives "X" and "12345". getBookingFormInfo, called later from
	 * initDatas, may overwrite both with draft values.
	 */
	private void setCarNum() {
		if (Contant.isLogin()) {
			String carNum = Contant.loginUser.getCarNumbers();
			if (!TextUtils.isEmpty(carNum)) {
				final String city = carNum.substring(0, 1);
				final String num = carNum.substring(1);
				selectAbbBtn.setText(city);
				carNumEditText.setText(num);
			}
		}
	}

	/**
	 * Reads "car_type.json" only when the file exists; a missing or empty file leaves the car
	 * header unchanged.
	 */
	private void setCenterCar() {
		String jsonStr = null;
		if (Utils.isFileData("car_type.json")) {
			jsonStr = Utils.readFileData(this, "car_type.json");
		}
		if (!TextUtils.isEmpty(jsonStr)) {
			dealDemioResult(jsonStr);
		}
	}

	@SuppressWarnings("deprecation")
	private void dealDemioResult(String str) {
		if (str != null) {
			DemioParserImpl demioParser = new DemioParserImpl();
			List<Demio> demioEntry = demioParser.parseData2List(str);
			if (demioEntry.size() > 0) {
				if (demioEntry.get(0).getCode() == Global.POST_SUCCESS_CODE) {
					String carName = Contant.loginUser.getCarType()
							.toLowerCase();
					for (Demio demio : demioEntry) {
						Log.i("carName=" + carName
								+ "    demio.getName().toLowerCase()="
								+ demio.getName().toLowerCase());
						if (carName.equals(demio.getName().toLowerCase())) {
							List<CarType> carTypes = demio.getCarType();
							CarType carType = null;
							if (carTypes != null && carTypes.size() > 0) {
								carType = carTypes.get(0);
							}
							demioId = demio.getId();
							demioName = demio.getName();
							carNameView.setVisibility(View.VISIBLE);
							carNameView.setText(demio.getName());
							carItemNameView.setVisibility(View.GONE);
							carItemNameView.setText("");

							if (!TextUtils.isEmpty(demio.getCarImg())) {
								// Clears the placeholder background before the downloaded picture
								// is set.
								carImageView.setBackgroundDrawable(null);
								App.dowloadPic(demio.getCarImg(), carImageView);
							}

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The dealer extra is read before getBookingFormInfo, so the draft dealer is used only when no
	 * extra was passed. The name is shown after that call, so a dealer restored from the draft is
	 * displayed too.
	 */
	@Override
	protected void initDatas() {
		super.initDatas();
		dealer = getIntent().getParcelableExtra("dealer");
		getBookingFormInfo();
		if (dealer != null) {
			dealerSpinner.setText(dealer.getName());
		}

		MobclickAgent.onEvent(BookingFormActivity.this, Global.ORDER);
		titleView.setText("服务预约");
		getBookingService();

		new UpdateUser(getApplicationContext());
	}

	@Override
	public void setListener() {
		super.setListener();
		backButton.setOnClickListener(this);
		selectAbbBtn.setOnClickListener(this);
		serviceDemioSpinner.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		dateSpinnerLayout.setOnClickListener(this);
		serviceDealerSpinner.setOnClickListener(this);
		timeSpinnerLayout.setOnClickListener(this);
	}

	/**
	 * Request code 0 returns a car model as a Serializable "carType", 1 a dealer, and 2 a plate
	 * prefix in "cityName". Cancelled results and other codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Demio demio = (Demio) data.getSerializableExtra("carType");
			if (demio != null) {
				demioId = demio.getId();
				demioName = demio.getName();
				carNameView.setText(demioName);
				carItemNameView.setText(demioName);
				setImage(carImageView, demio.getCarImg());
			}
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			dealer = data.getParcelableExtra("dealer");
			if (dealer != null) {
				dealerSpinner.setText(dealer.getName());
			}
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			final String cityName = data.getStringExtra("cityName");
			final String cityFullName = data.getStringExtra("cityFullName");
			final String cityId = data.getStringExtra("cityId");
			if (cityName != null) {
				selectAbbBtn.setText(cityName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setImage(final ImageView img, final String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://")
				&& (imgUrl.endsWith(".png") || imgUrl.endsWith(".jpg"))) {
			img.setBackgroundColor(Color.TRANSPARENT);
			if (imgUrl != null && URLUtil.isHttpUrl(imgUrl)) {
				img.setTag(imgUrl);
				Bitmap bitmap = AsyncImageLoader.loadDrawable(imgUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String bitmapUrl) {
								String url = (String) img.getTag();
								if (url.equals(bitmapUrl)) {
									img.setImageBitmap(bitmap);
								}
							}
						});
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Signs a map holding only client_id with the current token. If signing throws, the request is
	 * still sent without a signature. The reply goes to handlerService.
	 */
	private void getBookingService() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);

			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carmaker.example/v2/index.php/dealer", false, true);
		task.setHandler(handlerService);
		task.setFlag(0);
		task.setCancel(true);
		task.isShowExcepDialog(true);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * On success the reply text is parsed into bookServiceTypeList. Otherwise msg.obj carries a
	 * numeric error code, and the network-disabled code gets its own message.
	 */
	private Handler handlerService = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				bookServiceTypeList = new ServiceTypeParserImpl()
						.parseData2List(msg.obj.toString());
			} else {
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					Toast.makeText(BookingFormActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(BookingFormActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	/**
	 * msg.arg1 selects the branch: 0 goes to dealTypeResult, and any other value is treated as the
	 * reply to the order posted by submit.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				if (msg.arg1 == 0) {
					dealTypeResult(msg.obj.toString());
				} else {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						// Success records an event, toasts and closes the screen. A token error
						// clears the static login state and opens the login screen while this
						// screen stays open. A missing or any other code, or unparsable JSON, only
						// shows the failure toast.
						if (json.has("code")) {
							int code = json.getInt("code");
							if (code == Global.POST_SUCCESS_CODE) {
								MobclickAgent.onEvent(BookingFormActivity.this, Global.MAINTAIN_COMMIT);
								Toast.makeText(BookingFormActivity.this,
										R.string.booking_success,
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (code == Global.POST_TOKEN_ERROR_CODE) {
								Toast.makeText(BookingFormActivity.this,
										R.string.plase_relogin,
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										BookingFormActivity.this,
										LoginActivity.class);
								startActivity(intent);
								Contant.isLogin = false;
								Contant.loginUser = null;
							} else {
								Toast.makeText(BookingFormActivity.this,
										R.string.booking_fail,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(BookingFormActivity.this,
									R.string.booking_fail, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BookingFormActivity.this,
								R.string.booking_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				// Same error handling as handlerService: msg.obj is read as an integer error code.
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					Toast.makeText(BookingFormActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(BookingFormActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	/**
	 * Acts only when the first parsed element carries the token-error code; it then clears login,
	 * opens the login screen and closes this one. Any other reply is stored in demioEntry and
	 * nothing else happens.
	 */
	private void dealTypeResult(String str) {
		DemioParserImpl demioParser = new DemioParserImpl();
		demioEntry = demioParser.parseData2List(str);
		if (demioEntry != null && demioEntry.size() > 0) {
			if (demioEntry.get(0).getCode() == Global.POST_TOKEN_ERROR_CODE) {
				Toast.makeText(BookingFormActivity.this,
						R.string.plase_relogin, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(BookingFormActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Contant.isLogin = false;
				Contant.loginUser = null;
				finish();
			}
		}
	}

	/**
	 * Checks run in a fixed order and each failure returns after one toast, so the user sees one
	 * problem at a time. A car-owner status of "2" refreshes the user and shows a pending-review
	 * toast. Any status other than "1" opens owner certification.
	 */
	private void submit() {
		if (!Contant.isLogin()) {
			Intent intent = new Intent(BookingFormActivity.this,
					LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
		} else {
			if ("2".equals(Contant.loginUser.getIsCarowner())) {
				new UpdateUser(getApplicationContext());
				Toast.makeText(BookingFormActivity.this,
						R.string.owner_audit, Toast.LENGTH_LONG).show();
				return;
			} else 	if (!"1".equals(Contant.loginUser.getIsCarowner())) {
				Intent intentOwner=new Intent(BookingFormActivity.this, OwnerCertificationActivity.class);
				intentOwner.putExtra("isCenter", true);
				startActivity(intentOwner);
				return;
			}
			if (demioId == null || "".equals(demioId)) {
				Toast.makeText(BookingFormActivity.this, R.string.car_demio,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String carNum = carNumEditText.getText().toString();
			if (carNum == null || "".equals(carNum)) {
				Toast.makeText(BookingFormActivity.this, R.string.car_num,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The prefix button text is joined to the typed number before validation, so "X"
				// and "12345" are checked as "X12345" and sent in that form.
				carNum = selectAbbBtn.getText().toString() + carNum;
				if (!Contant.isCarNO(carNum)) {
					Toast.makeText(BookingFormActivity.this, "请输入正确的车牌号",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String mile = mileEditText.getText().toString();
			if (mile == null || "".equals(mile)) {
				Toast.makeText(BookingFormActivity.this, R.string.car_mile,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (serviceId == 0) {
				Toast.makeText(BookingFormActivity.this, "请选择服务类型",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (dealer == null) {
				Toast.makeText(BookingFormActivity.this, "请选择经销商",
						Toast.LENGTH_SHORT).show();
				return;
			}
			final String name = nameEditText.getText().toString();
			final String phone = phoneEditText.getText().toString();
			final String arrDate = dateSpinner.getText().toString();
			final String arrTime = timeSpinner.getText().toString();
			final String content = aboutEditText.getText().toString();

			// The draft is saved before the name and phone checks, so those two values persist
			// even when a later check fails.
			saveBookingFormInfo(selectAbbBtn.getText().toString(),
					carNumEditText.getText().toString(), name, phone, dealer);

			if (name != null && !"".equals(name)) {

			} else {
				Toast.makeText(BookingFormActivity.this, R.string.user_name,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (phone != null && !"".equals(phone)) {
			} else {
				Toast.makeText(BookingFormActivity.this, R.string.user_tel,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!Contant.isMobileNO(phone)) {
				Toast.makeText(BookingFormActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (arrDate == null || arrDate.equals("")) {
				Toast.makeText(BookingFormActivity.this,
						R.string.arrive_date_set, Toast.LENGTH_SHORT).show();
				return;
			}

			if (arrTime == null || arrTime.equals("")) {
				Toast.makeText(BookingFormActivity.this, "请选择时间段",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// "idtype" is first set to "4" and then replaced further down by serviceId; the
			// HashMap keeps only the last value.
			Map<String, String> map = new HashMap<String, String>();
			map.put("client_id", "5");
			map.put("name", name);
			map.put("ordertime", arrDate);
			map.put("hourstime", arrTime);
			map.put("carsna", carNum);
			map.put("cartype", demioId);
			map.put("tel", phone);
			map.put("idtype", "4");
			map.put("connet", content);
			map.put("mileage", mile);
			map.put("uid", Contant.loginUser.getUid());

			// The current time in milliseconds is added before signing, so it is covered by the
			// signature.
			String date = new Date().getTime() + "";
			map.put("dateline", date);
			map.put("dealerid", dealer.getId());
			map.put("idtype", String.valueOf(serviceId));

			OauthService oauth = new OauthService();
			try {
				String signStr = oauth.getSignature(map, Contant.token);
				Log.i("TAG====TAG====getSignature", signStr);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reply is routed to handler with flag 1, which lands in the order-response
			// branch.
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
					"https://app.carmaker.example/index.php/service/commitServiceOrder",
					false, false);
			task.setHandler(handler);
			task.setFlag(1);
			task.setCancel(false);
			task.isShowExcepDialog(false);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
		}

	}

	/**
	 * Each row's radio button is checked when the row's name equals the spinner's current text.
	 * Clicking a row unchecks the previous button, stores the service, its name and its id, closes
	 * the dialog and re-enables the spinner that onClick disabled before opening it.
	 */
	private void createServiceDemioDialog() {
		View v = inflater.inflate(R.layout.select_dialog_list, null);
		ListView listView = (ListView) v.findViewById(R.id.selectListView);

		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return (bookServiceTypeList == null || bookServiceTypeList
						.size() <= 0) ? 0 : bookServiceTypeList.size();
			}

			@Override
			public Object getItem(int position) {
				return bookServiceTypeList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Rows are inflated anew for each call; convertView is not reused.
				View view = inflater.inflate(R.layout.select_dialog_list_item,
						null);
				TextView text = (TextView) view.findViewById(R.id.itemTextView);
				String str = bookServiceTypeList.get(position).getTypeName();
				text.setText(str);

				if (demioSpinner.getText().toString().equals(str)) {
					((RadioButton) view.findViewById(R.id.radioButton))
							.setChecked(true);
				}

				return view;
			}
		});
		final SelectDialog dialog = new SelectDialog(this, "请您选择服务类型", v);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (serviceDemioRadioBtn != null) {
					serviceDemioRadioBtn.setChecked(false);
				}
				selectBookService = bookServiceTypeList.get(position);
				serviceDemioRadioBtn = ((RadioButton) view
						.findViewById(R.id.radioButton));
				serviceDemioRadioBtn.setChecked(true);
				demioSpinner.setText(bookServiceTypeList.get(position)
						.getTypeName());
				serviceId = bookServiceTypeList.get(position).getId();

				dialog.close();
				serviceDemioSpinner.setEnabled(true);
			}
		});
		dialog.show();
		dialog.OnKeyDown(serviceDemioSpinner);
	}

	private void changeDate(String name) {
		if (name.equals("预约四季关怀计划免费检测服务")) {
			aboutEditText.setVisibility(View.GONE);
		} else {
			aboutEditText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs only when logged in and writes a JSON draft under a per-user file name. dealer is
	 * non-null here because submit checks it first.
	 */
	private void saveBookingFormInfo(String cityName, String plate,
			String name, String phone, Dealer dealer) {
		if (Contant.isLogin()) {
			JSONObject object = new JSONObject();
			try {
				object.put("cityName", cityName);
				object.put("plate", plate);
				object.put("name", name);
				object.put("phone", phone);
				object.put("dealerId", dealer.getId());
				object.put("dealerName", dealer.getName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			com.bh.framework.utils.PackageUtils.saveStringToData(this,
					Contant.loginUser.getUid() + FORMINFO_NAME,
					object.toString());
		}
	}

	/**
	 * Restores each field only when its key is present. A dealer is built from the draft only when
	 * none came from the intent; with no dealer keys it is an empty Dealer, which still passes
	 * submit's null check.
	 */
	private void getBookingFormInfo() {
		if (Contant.isLogin()) {
			String json = com.bh.framework.utils.PackageUtils
					.getStringFromData(this, Contant.loginUser.getUid()
							+ FORMINFO_NAME);
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.has("cityName")) {
						String cityName = object.getString("cityName");
						selectAbbBtn.setText(cityName);
					}

					if (object.has("plate")) {
						String plate = object.getString("plate");
						carNumEditText.setText(plate);
					}

					if (object.has("name")) {
						String name = object.getString("name");
						nameEditText.setText(name);
					}

					if (object.has("phone")) {
						String phone = object.getString("phone");
						phoneEditText.setText(phone);
					}
					if (dealer == null) {
						dealer = new Dealer();
						if (object.has("dealerId")) {
							String dealerId = object.getString("dealerId");
							dealer.setId(dealerId);
						}

						if (object.has("dealerName")) {
							String dealerName = object.getString("dealerName");
							dealer.setName(dealerName);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Request codes match onActivityResult: 0 for the car model, 2 for the plate prefix, 1 for the
	 * dealer.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.imageview_calc_top:
			Intent intent = new Intent(this, CarTypeConciseAcitvity.class);
			intent.putExtra("iscartype", true);
			intent.putExtra("BookingForm", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.abbreviationBtn:
			Intent commIntent = new Intent(this, AbbreviationActivity.class);
			startActivityForResult(commIntent, 2);
			break;
		case R.id.serviceDemioSpinner:
			if (bookServiceTypeList != null) {
				serviceDemioSpinner.setEnabled(false);
				createServiceDemioDialog();
			} else {
				Toast.makeText(BookingFormActivity.this, "预约维修服务类型获取失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dealerDemioSpinner:
			Intent intentList = new Intent(this, DealerSelectActivity.class);
			startActivityForResult(intentList, 1);
			break;
		// A service must be chosen first, because the date options come from that service.
		case R.id.dateSpinnerLayout:
			if (selectBookService == null) {
				Toast.makeText(BookingFormActivity.this, R.string.service_demio,
						Toast.LENGTH_SHORT).show();
				break;
			}
			showChoiceDialog(R.string.arrive_date,
					selectBookService.getTypeDate(), dateSpinner, null);
			break;
		// A time needs both a service and a date; the date text is passed on so past-due slots can
		// be filtered.
		case R.id.timeSpinnerLayout:
			if (selectBookService == null) {
				Toast.makeText(BookingFormActivity.this, R.string.service_demio,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(dateSpinner.getText().toString())) {
				Toast.makeText(BookingFormActivity.this, "请设置到店日期",
						Toast.LENGTH_SHORT).show();
				break;
			}
			showChoiceDialog(R.string.arrive_time,
					selectBookService.getTypeTime(), timeSpinner, dateSpinner
							.getText().toString());
			break;
		case R.id.submit_button:
			submit();
			break;
		}
	}

	/**
	 * 选择预约日期或时间段，并显示在对应的文本框中。
	 * 
	 * @param title
	 * @param list
	 * @param textView
	 * @param day
	 */
	public void showChoiceDialog(int title, ArrayList<String> list,
			final TextView textView, final String day) {
		// A null or empty list opens no dialog. Without a day every option is listed. With a day
		// shorter than 8 characters, such as "3-15", the current year is prefixed. Slots not
		// marked morning, afternoon or evening are kept only when their start is at least 16 hours
		// away: at 18:00 the evening before, a 09:00 slot (15 hours) is dropped and a 10:00 slot
		// (16 hours) is kept.
		if (list != null && list.size() > 0) {
			ArrayList<String> choiceList;
			if (TextUtils.isEmpty(day)) {
				choiceList = list;
			} else {
				String currentDay = day;
				choiceList = new ArrayList<String>();
				if (currentDay.length() < 8) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-");
					currentDay = sdf.format(new Date()) + currentDay;
				}
				String time, date;
				for (String str : list) {
					if (str.contains("上午") || str.contains("下午")
							|| str.contains("晚上")) {
						// 标注上午、下午、晚上的时间段不按钟点筛选，照常列出
						choiceList.add(str);
					} else {
						// The text before the first hyphen is the start time, so "14:00-15:00"
						// yields "14:00" and the timestamp "<day> 14:00:00".
						int index = str.indexOf("-");
						time = str.substring(0, index);
						date = currentDay + " " + time + ":00";
						Log.i("choice time===" + str + "   poor="
								+ hourPoor(date));
						if (hourPoor(date) >= 16) {
							choiceList.add(str);
						}
					}
				}
			}

			// The list is copied into an array because setItems takes one, and the click listener
			// indexes the same array to set the chosen text.
			final String[] arr = new String[choiceList.size()];
			int i = 0;
			for (String s : choiceList) {
				arr[i] = s;
				i++;
			}

			new AlertDialog.Builder(this).setTitle(title)
					.setItems(arr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							textView.setText(arr[which]);
						}
					}).show();
		}
	}

	/**
	 * The millisecond difference is divided as a long, so whole hours are truncated toward zero
	 * before widening to float; 15 h 59 min gives 15, which fails the 16-hour test. A parse
	 * failure returns 0, so that slot is also dropped.
	 */
	private float hourPoor(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date getDate = null;
		float hourPoor = 0;
		try {
			getDate = sdf.parse(date);
			Date mydate = new Date();
			hourPoor = (getDate.getTime() - mydate.getTime()) / (60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hourPoor;
	}
}
