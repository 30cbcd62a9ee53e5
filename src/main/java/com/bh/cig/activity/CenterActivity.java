/*
 * Shows the logged-in user's profile, owner-certification status and points, and lets the user
 * edit phone, plate and car model, browse a friends list, replace the avatar through gallery or
 * camera plus the system crop screen, and log out. Every server call builds a parameter map with
 * uid and client_id, signs it with OauthService using Contant.token, and posts it through
 * NetUpdatesTask; the matching Handler parses the JSON reply and updates views and the shared
 * static Contant.loginUser. init must bind views before onResume reads them, and the avatar flow
 * runs pick or capture, then onActivityResult, then startPhotoZoom, then getImageToView.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.App;
import com.bh.cig.IndexActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.FriendAdapter;
import com.bh.cig.entity.Demio;
import com.bh.cig.entity.Friend;
import com.bh.cig.entity.FriendMessage;
import com.bh.cig.entity.User;
import com.bh.cig.parserimpl.FriendMessageParserImpl;
import com.bh.cig.parserimpl.FriendParserImpl;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.Utils;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance handles clicks for most views; onClick dispatches on the clicked view's id.
 */
public class CenterActivity extends Activity implements OnClickListener {
	/**
	 * Request codes 0, 1 and 2 drive the avatar flow in onActivityResult's switch; the car-model
	 * picker (99) and certification screen (100) use literal codes outside that range, so they
	 * never match a switch case.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	private static final int RESULT_REQUEST_CODE = 2;
	private static final int IMAGE_REQUEST_CODE = 0;

	/**
	 * The camera writes to this name in the external storage root and the CAMERA_REQUEST_CODE
	 * branch reads the same path back, so both places must agree on it.
	 */
	private static final String IMAGE_FILE_NAME = "personalImage.jpg";
	private RelativeLayout leftBt;
	private RelativeLayout rightBt;
	private LinearLayout changeBt;
	private TextView leftText;
	private TextView rightText;
	private TextView titleStr;
	private ImageView backImg;
	private LinearLayout goAction;
	private Button editBt;
	private EditText inputPhone;
	private TextView inputPhoneHint;
	private EditText inputCarnum;
	private TextView inputCarnumHint;
	private RelativeLayout carType;
	private TextView carTypeText;
	private TextView carTypeTextHint;
	/**
	 * Static, so the chosen model outlives this instance; set from the picker's result and shown
	 * in carTypeText by onResume.
	 */
	private static Demio demio;
	private RelativeLayout carTypeHint;
	private ImageView personImg;
	private TextView nameView;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private ListView friendList;
	private TextView moodView;
	private RelativeLayout selectCarType;
	/**
	 * Order matters: showDialog maps which 0 to gallery, 1 to camera and 2 to dismiss.
	 */
	private String[] items = { "选择本地图片", "拍照", "取消" };

	/**
	 * Shared between the back-press handler and the Timer thread that resets it after two seconds.
	 */
	private static Boolean isExit = false;
	private TextView pointView;
	private TextView maliView;
	private RelativeLayout verifyBt;
	private String isCertification;
	private TextView verifyText;
	/**
	 * Model id sent as the cartype parameter by updateOwnerInfo; null until the picker returns, in
	 * which case an empty string is sent.
	 */
	private String demioId;
	/**
	 * Set only by getImageToView and cleared by the logout handler.
	 */
	private Drawable drawable;// 裁剪后的头像
	
	/**
	 * Replaced wholesale each time the friends response is parsed.
	 */
	private List<Friend> friendLists = new ArrayList<Friend>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_activity);
		init();
	}

	/**
	 * Binds all views, starts the profile section in read-only mode (hint labels shown, edit
	 * fields hidden) and requests fresh user info when a session exists.
	 */
	public void init() {
		titleStr = (TextView) findViewById(R.id.top_title_title);
		backImg = (ImageView) findViewById(R.id.back_imageView);
		backImg.setVisibility(View.GONE);
		titleStr.setText(R.string.home_center_text);
		goAction = (LinearLayout) findViewById(R.id.top_title_layout);
		goAction.setOnClickListener(this);
		editBt = (Button) findViewById(R.id.top_title_action);
		// The label doubles as the edit-mode flag: onClick compares against this exact text,
		// switches it to the save label on entering edit mode, and handler2 restores it after a
		// successful save.
		editBt.setText("编辑");
		ImageView leftImg = (ImageView) findViewById(R.id.top_jiantou_view);
		leftImg.setVisibility(View.GONE);
		ImageView rightImg = (ImageView) findViewById(R.id.top_stars_view);
		rightImg.setVisibility(View.GONE);
		
		personImg = (ImageView) findViewById(R.id.personal_center_img);
		personImg.setOnClickListener(this);
		pointView = (TextView) findViewById(R.id.personal_center_point);
		pointView.getPaint().setAntiAlias(true);
		moodView = (TextView) findViewById(R.id.personal_center_mood);
		moodView.getPaint().setAntiAlias(true);
		maliView = (TextView) findViewById(R.id.personal_center_mali);
		maliView.getPaint().setAntiAlias(true);
		leftBt = (RelativeLayout) findViewById(R.id.personal_center_left);
		leftBt.setOnClickListener(this);
		rightBt = (RelativeLayout) findViewById(R.id.personal_center_right);
		rightBt.setOnClickListener(this);

		leftText = (TextView) findViewById(R.id.personal_center_left_text);
		rightText = (TextView) findViewById(R.id.personal_center_right_text);
		changeBt = (LinearLayout) findViewById(R.id.personal_center_change);
		changeBt.setOnClickListener(this);
		inputPhone = (EditText) findViewById(R.id.personal_center_input_phone);
		inputCarnum = (EditText) findViewById(R.id.personal_center_input_carnum);
		carType = (RelativeLayout) findViewById(R.id.personal_center_input_cartype);
		carType.setOnClickListener(this);
		carTypeText = (TextView) findViewById(R.id.personal_center_input_cartype_text);

		inputPhoneHint = (TextView) findViewById(R.id.personal_center_input_phone_hint);
		inputCarnumHint = (TextView) findViewById(R.id.personal_center_input_carnum_hint);
		carTypeTextHint = (TextView) findViewById(R.id.personal_center_input_cartype_text_hint);
		carTypeHint = (RelativeLayout) findViewById(R.id.personal_center_input_cartype_hint);
		nameView = (TextView) findViewById(R.id.personal_center_name);
		verifyBt = (RelativeLayout) findViewById(R.id.personal_center_chezhurenzheng);
		verifyText = (TextView) findViewById(R.id.personal_center_chezhurenzheng_text);
		
		inputPhoneHint.setVisibility(View.VISIBLE);
		inputCarnumHint.setVisibility(View.VISIBLE);
		carTypeHint.setVisibility(View.VISIBLE);
		inputPhone.setVisibility(View.GONE);
		inputCarnum.setVisibility(View.GONE);
		carType.setVisibility(View.GONE);
		
		// getUserMessage reads Contant.loginUser's uid, so it is only called while logged in.
		if (Contant.isLogin()) {
			getUserMessage();
		}

		Button cancelBt = (Button) findViewById(R.id.personal_center_cancelBt);
		cancelBt.setOnClickListener(this);
		leftLayout = (RelativeLayout) findViewById(R.id.personal_center_left_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.personal_center_right_layout);

		friendList = (ListView) findViewById(R.id.personal_center_ListView);
		verifyBt.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CenterActivity.this,
								OwnerCertificationActivity.class);
						// Returning RESULT_OK under code 100 makes onActivityResult refetch the
						// user, which refreshes the certification label.
						intent.putExtra("resId", R.id.menu_shoppingcart);
						intent.putExtra("isCenter", true);
						startActivityForResult(intent, 100);
					}
				});
		MobclickAgent.onEvent(this, Global.SETTINGS);
	}

	/**
	 * Runs after each return to the screen, repainting from the cached Contant.loginUser rather
	 * than the network, then requesting the point balance.
	 */
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a model just picked under code 99 is already
		// stored here and shows immediately.
		if(demio!=null){
			Log.i("onresume demio=" + demio.getId() + "   name="
					+ demio.getName());
			carTypeText.setText(demio.getName());
		}
		
		if (Contant.isLogin() && Contant.loginUser != null) {
			inputPhoneHint.setText(Contant.loginUser.getTel());
			inputCarnumHint.setText(Contant.loginUser.getCarNumbers());
			// An empty model clears the label instead of keeping text left from an earlier user.
			if (!TextUtils.isEmpty(Contant.loginUser.getCarType())) {
				carTypeTextHint.setText(Contant.loginUser.getCarType());
			} else {
				carTypeTextHint.setText("");
			}
			nameView.setText(Contant.loginUser.getUserName());
			moodView.setText(Contant.loginUser.getSinhtml());

			if (TextUtils.isEmpty(Contant.loginUser.getUserimg())) {
				personImg.setImageResource(R.drawable.icon_default_personal_img);
				personImg.setBackgroundResource(R.drawable.center_photo_bg);
			} else {

				// The background frame is only for the default picture, so it is removed once a
				// real picture is loaded.
				App.dowloadPic(Contant.loginUser.getUserimg(), personImg);
				
				personImg.setBackgroundDrawable(null);
			}
			// onResume follows the crop's result; nothing uploads the picture, so it is kept here.
			if (drawable != null) {
				personImg.setImageDrawable(drawable);
			}
			setowerStatus(Contant.loginUser.getIsCarowner());
			// Fires a credit request on every resume while logged in.
			getcredit();
		} else {
			personImg.setImageResource(R.drawable.icon_default_personal_img);
			personImg.setBackgroundResource(R.drawable.center_photo_bg);
		}

	}

	/**
	 * Maps the server's certification status string to a label, a text color and whether the
	 * certification row accepts clicks; empty or non-numeric input is shown as uncertified.
	 * Statuses 1 and 2 disable the row with the second color, 0 and 3 show the rejected label, 4
	 * and anything else show uncertified. Example: "2" parses to 2, giving the in-review label and
	 * an unclickable row.
	 */
	private void setowerStatus(String isCarowner) {
		if (TextUtils.isEmpty(isCarowner) || !App.isNum(isCarowner)) {
			verifyText.setText("未认证");
			verifyText.setTextColor(Color.parseColor("#006fba"));
			verifyBt.setClickable(true);
			return;
		}
		int status = Integer.parseInt(isCarowner);
		switch (status) {
		case 0:
			verifyText.setText("审核未通过");
			verifyText.setTextColor(Color.parseColor("#006fba"));
			verifyBt.setClickable(true);
			break;
		case 1:
			verifyText.setText("已认证");
			verifyText.setTextColor(Color.parseColor("#333333"));
			verifyBt.setClickable(false);
			break;
		case 2:
			verifyText.setText("审核中");
			verifyText.setTextColor(Color.parseColor("#333333"));
			verifyBt.setClickable(false);
			break;
		case 3:
			verifyText.setText("审核未通过");
			verifyText.setTextColor(Color.parseColor("#006fba"));
			verifyBt.setClickable(true);
			break;
		case 4:
			verifyText.setText("未认证");
			verifyText.setTextColor(Color.parseColor("#006fba"));
			verifyBt.setClickable(true);
			break;
		default:
			verifyText.setText("未认证");
			verifyText.setTextColor(Color.parseColor("#006fba"));
			verifyBt.setClickable(true);
			break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The left tab shows the profile section and the edit action; the right tab hides both and
		// loads friends.
		case R.id.personal_center_left:
			leftBt.setBackgroundResource(R.drawable.bg_select_bl);
			rightBt.setBackgroundResource(R.drawable.bg_select_wr);
			rightText.setTextColor(Color.parseColor("#006fba"));
			leftText.setTextColor(Color.WHITE);
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
			goAction.setVisibility(View.VISIBLE);
			break;
		case R.id.personal_center_right:
			leftBt.setBackgroundResource(R.drawable.bg_select_wl);
			rightBt.setBackgroundResource(R.drawable.bg_select_br);
			leftText.setTextColor(Color.parseColor("#006fba"));
			rightText.setTextColor(Color.WHITE);
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			goAction.setVisibility(View.GONE);
			// Refetches the friends list on every switch to the right tab.
			query();
			break;
		case R.id.personal_center_img:
			showDialog();
			break;
		case R.id.personal_center_change:
			Intent intent = new Intent(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_center_input_cartype:
			Intent intent1 = new Intent(this, CarTypeConciseAcitvity.class);
			intent1.putExtra("iscartype", true);
			intent1.putExtra("resId", R.id.menu_shoppingcart);
			// The chosen model comes back under code 99 as a Serializable "carType" extra.
			startActivityForResult(intent1, 99);
			break;
		case R.id.personal_center_cancelBt:
			logOut();
			break;
		case R.id.top_title_layout:
			// First press enters edit mode and copies stored values into the fields, using empty
			// text when the user or a value is missing; second press validates and submits.
			if (editBt.getText().equals("编辑")) {
				inputPhoneHint.setVisibility(View.GONE);
				inputCarnumHint.setVisibility(View.GONE);
				carTypeHint.setVisibility(View.GONE);
				inputPhone.setVisibility(View.VISIBLE);
				inputCarnum.setVisibility(View.VISIBLE);
				carType.setVisibility(View.VISIBLE);
				if (Contant.loginUser != null
						&& !TextUtils.isEmpty(Contant.loginUser.getTel())) {
					inputPhone.setText(Contant.loginUser.getTel());
				} else {
					inputPhone.setText("");
				}

				if (Contant.loginUser != null
						&& !TextUtils
								.isEmpty(Contant.loginUser.getCarNumbers())) {
					inputCarnum.setText(Contant.loginUser.getCarNumbers());
				} else {
					inputCarnum.setText("");
				}

				if (Contant.loginUser != null
						&& !TextUtils.isEmpty(Contant.loginUser.getCarType())) {
					carTypeText.setText(Contant.loginUser.getCarType());
				} else {
					carTypeText.setText("");
				}
				editBt.setText("保存");
			} else {
				// An empty phone passes; a non-empty one must be 11 or 12 characters. Example: a
				// 10-digit entry shows the toast and stays in edit mode without sending anything.
				if (!TextUtils.isEmpty(inputPhone.getText())
						&& (inputPhone.getText().toString().length() != 11 && inputPhone
								.getText().toString().length() != 12)) {
					Toast.makeText(CenterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// The plate is checked by App.checkCarNum only when non-empty, so an empty plate
				// is submitted as is.
				if (!TextUtils.isEmpty(inputCarnum.getText())
						&& !App.checkCarNum(inputCarnum.getText().toString(),
								CenterActivity.this)) {
					Toast.makeText(CenterActivity.this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
					return;
				}
				// Edit mode is left only when handler2 reports success.
				updateOwnerInfo(inputPhone.getText().toString(), carTypeText
						.getText().toString(), inputCarnum.getText().toString());
			}
			break;
		}
	}

	/**
	 * Builds the avatar source dialog, anchored to the bottom of the screen with a custom
	 * animation; both picture sources end in startPhotoZoom.
	 */
	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:

							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Utils.hasSdcard()) {

								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						case 2:
							dialog.dismiss();
							break;
						}
					}
				}).show();
		// The window exists only after show(), so gravity and animation are set afterwards.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Hands the image to the crop activity with a 1:1 aspect and a 320 by 320 output;
		// return-data true makes the crop return the bitmap in the "data" extra, which
		// getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 显示裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Wraps the returned bitmap in a drawable and keeps it in the field so onResume can
		// reapply it over the downloaded picture.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			drawable = new BitmapDrawable(photo);
			personImg.setImageDrawable(drawable);
		}
	}

	/**
	 * Checks are independent: code 99 stores the model, code 100 refetches the user, and any
	 * non-cancelled result then goes through the avatar switch. Example: a gallery pick returns
	 * with code 0, its Uri is cropped, and the crop returns with code 2 to getImageToView.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			demio = (Demio) data.getSerializableExtra("carType");
			Log.i("demio = " + demio.getId() + "  " + demio.getName());
			// Kept separately so updateOwnerInfo can send the id while carTypeText holds the name.
			demioId = demio.getId();
		}
		
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			getUserMessage();
		}
		// Codes 99 and 100 match no case here, so they are not handled twice.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Utils.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(CenterActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
	}

	/**
	 * Posts a signed logout request; handler clears the session only if the server reports
	 * success.
	 */
	private void logOut() {
		Map<String, String> map = new HashMap<String, String>();

		// The signature is computed over the map before it is added, so it never covers itself; if
		// signing throws, the request goes out without one.
		map.put("client_id", "5");
		map.put("uid", Contant.loginUser.getUid());
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			Log.i("TAG====TAG====getSignature", signStr);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(
				CenterActivity.this,
				"https://app.carclub.example/index.php/service/outiosid",
				false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * A reply whose JSON cannot be parsed leaves code at 0, which is then compared with
	 * Global.POST_SUCCESS_CODE.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				int code = 0;
				try {
					code = new JSONObject(msg.obj.toString()).getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (code == Global.POST_SUCCESS_CODE) {
					// Globals are cleared first; switching to the home tab and clearing the city
					// only happen when the cached profile file is gone.
					Contant.isLogin = false;
					Contant.loginUser = null;
					// The tab keeps this screen: the next user sees neither this picture nor these friends.
					drawable = null;
					friendList.setAdapter(null);
					if (rmUserMessage()) {
						MobclickAgent.onEvent(CenterActivity.this, Global.LOGOUT);
						Contant.currentCity = null;
						App.resId = R.id.menu_home;
						IndexActivity.getInstance()
								.updateMenu(R.id.menu_home);
					}
				}
			}
		}
	};

	/**
	 * Removes the profile file written by saveUerMessage; returns true when the file was absent or
	 * deleted, false only when deletion failed.
	 */
	private boolean rmUserMessage() {
		File file = getFilesDir();
		File userFile = new File(file, "userMessage.xml");
		if (userFile.exists()) {
			if (!userFile.delete()) {
				Log.d("CenterActivity",
						"/data/data/com.bh.cig/files/userMessage.xml delete is failed.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks only that the reply is a String, not msg.what; a reply without "code" falls back to
	 * Global.JSON_NO_ERROR_CODE, and the point views are shown only when msg.credit is present.
	 */
	private Handler handlerCredit = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.obj instanceof String) {
				String json = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(json);
					int code = Global.JSON_NO_ERROR_CODE;
					if (object.has("code")) {
						code = object.getInt("code");
					}
					if (code == Global.POST_SUCCESS_CODE) {
						if (object.has("msg")) {
							JSONObject info = object.getJSONObject("msg");
							if (info.has("credit")) {
								String credit = info.getString("credit");
								pointView.setVisibility(View.VISIBLE);
								maliView.setVisibility(View.VISIBLE);
								pointView.setText(credit);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * When the session is missing, opens the login screen and resets the session globals instead
	 * of sending.
	 */
	private void getcredit() {
		if (!Contant.isLogin()) {
			Intent intent = new Intent(CenterActivity.this, LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
		} else {

			Map<String, String> map = new HashMap<String, String>();

			map.put("uid", Contant.loginUser.getUid());
			map.put("client_id", "5");
			OauthService oauth = new OauthService();
			try {
				String signStr = oauth.getSignature(map, Contant.token);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(
					CenterActivity.this,
					"https://app.carclub.example/v2/index.php/member/getcredit",
					false, true);
			task.setHandler(handlerCredit);
			task.setFlag(0);
			task.isShowExcepDialog(false);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
		}
	}

	/**
	 * Expects Contant.loginUser to be non-null; callers are init when logged in and a successful
	 * certification result.
	 */
	private void getUserMessage() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("uid", Contant.loginUser.getUid());
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(
				CenterActivity.this,
				"https://app.carclub.example/v2/index.php/member/getUserinfo",
				false, true);
		task.setHandler(handler1);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * On success the raw reply is cached to file, replaces Contant.loginUser, and every profile
	 * label and the certification row are refreshed; any failure shows the same toast.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				UserParserImpl userImpl = new UserParserImpl();
				User user = userImpl.parseData(msg.obj.toString());
				if (user.getCode() == Global.POST_SUCCESS_CODE) {
					// Storing the raw JSON gives rmUserMessage a file to delete at logout.
					saveUerMessage(msg.obj.toString());
					Contant.loginUser = user;
					nameView.setText(Contant.loginUser.getUserName());
					nameView.getPaint().setAntiAlias(true);
					inputPhoneHint.setText(Contant.loginUser.getTel());
					inputCarnumHint.setText(Contant.loginUser.getCarNumbers());
					carTypeTextHint.setText(Contant.loginUser.getCarType());
					moodView.setText(Contant.loginUser.getSinhtml());
					isCertification = Contant.loginUser.getIsCarowner();
					setowerStatus(Contant.loginUser.getIsCarowner());
				} else {
					Toast.makeText(CenterActivity.this, "对不起，获取个人信息失败，请稍后重试", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(CenterActivity.this, "对不起，获取个人信息失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Same login guard as getcredit; otherwise posts the edited phone and plate with the picked
	 * model id.
	 */
	private void updateOwnerInfo(String tel, String cartype, String carNum) {

		if (!Contant.isLogin()) {
			Intent intent = new Intent(CenterActivity.this, LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
		} else {
			Map<String, String> map = new HashMap<String, String>();

			map.put("uid", Contant.loginUser.getUid());
			map.put("tel", tel);
			map.put("carnum", carNum);
			// The display text passed as cartype is not sent; the request carries demioId, which
			// handler2 pairs with carTypeText when updating the user.
			map.put("cartype", demioId == null ? "" : demioId);
			map.put("client_id", "5");
			OauthService oauth = new OauthService();
			try {
				String signStr = oauth.getSignature(map, Contant.token);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(
					CenterActivity.this,
					"https://app.carclub.example/index.php/service/updatecaruser",
					false, true);
			task.setHandler(handler2);
			task.setFlag(0);
			task.isShowExcepDialog(false);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
		}

	}

	/**
	 * On success copies the field contents, read at reply time, into Contant.loginUser and returns
	 * the form to read-only mode; a failure keeps edit mode open with a toast.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				int code = 0;
				try {
					code = new JSONObject(msg.obj.toString()).getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (code == Global.POST_SUCCESS_CODE) {
					Contant.loginUser.setTel(inputPhone.getText().toString());
					Contant.loginUser.setCarNumbers(inputCarnum.getText()
							.toString());
					Contant.loginUser.setCarType(carTypeText.getText()
							.toString());

					inputPhoneHint.setVisibility(View.VISIBLE);
					inputCarnumHint.setVisibility(View.VISIBLE);
					carTypeHint.setVisibility(View.VISIBLE);
					inputPhone.setVisibility(View.GONE);
					inputCarnum.setVisibility(View.GONE);
					carType.setVisibility(View.GONE);
					inputPhoneHint.setText(Contant.loginUser.getTel());
					inputCarnumHint.setText(Contant.loginUser.getCarNumbers());
					carTypeTextHint.setText(Contant.loginUser.getCarType());
					editBt.setText("编辑");
				} else {
					Toast.makeText(CenterActivity.this, "车主信息更新失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * MODE_PRIVATE overwrites any earlier copy; write errors are only printed.
	 */
	private void saveUerMessage(String message) {

		try {
			OutputStream output = openFileOutput("userMessage.xml",
					MODE_PRIVATE);
			output.write(message.getBytes());
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the friends list with the username, uid and signature; the reply goes to handler3.
	 */
	private void query() {
		if (!Contant.isLogin()) {
			Intent intent = new Intent(CenterActivity.this, LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
			return;
		}

		String username = Contant.loginUser.getUserName();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("client_id", "5");
		map.put("uid", Contant.loginUser.getUid());
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			Log.i("TAG====TAG====getSignature", signStr);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(
				CenterActivity.this,
				"https://app.carclub.example/v2/index.php/member/myimlist",
				false, true);
		task.setHandler(handler3);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	private Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				setAttachmentList(msg.obj);
			}
		}
	};

	/**
	 * The parser places the response code on the first element, so a failure code shows that
	 * element's error message, while a null or empty list shows the network toast.
	 */
	private void setAttachmentList(Object data) {
		friendLists = new FriendParserImpl().parseDataArray(data.toString());
		if (friendLists != null && friendLists.size() >= 1) {
			if (Global.POST_SUCCESS_CODE != friendLists.get(0).getCode()) {
				Toast.makeText(this, friendLists.get(0).getErrorMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				final FriendAdapter adapter = new FriendAdapter(this,
						friendLists);
				friendList.setAdapter(adapter);
				// Each row's send action fetches messages with that friend's uid.
				adapter.setOnSendMessageListener(new FriendAdapter.OnSendMessageListener() {
					
					@Override
					public void onSendMessage(int position) {
						queryFriendMessage(adapter.getItem(position).getUid());
					}
				});
			}
		} else {
			Toast.makeText(this, "网络连接出现问题,稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On success opens FriendMessageActivity with the returned HTML; on failure shows the server's
	 * message or a default text when it is empty.
	 */
	private Handler handlerFriendMessage = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				FriendMessageParserImpl messageParserImpl = new FriendMessageParserImpl();
				FriendMessage message = messageParserImpl.parseData(msg.obj.toString());
				
				if (Global.POST_SUCCESS_CODE != message.getCode() ) {
					String errMsg = message.getErrorMsg();
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = "获取好有消息失败";
					}
					Toast.makeText(CenterActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, FriendMessageActivity.class);
					intent.putExtra("data", message.getHtml());
					intent.putExtra("title", "好友消息");
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * touid names the friend whose conversation is fetched; the reply goes to
	 * handlerFriendMessage.
	 */
	private void queryFriendMessage(String friendId) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("client_id", "5");
		map.put("uid", Contant.loginUser.getUid());
		map.put("touid", friendId);
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(
				CenterActivity.this,
				"https://app.carclub.example/v2/index.php/member/pmview",
				false, true);
		task.setHandler(handlerFriendMessage);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * Routes back presses to the double-press check; returns false for every key, so the event is
	 * not reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * First press sets the flag, shows a hint and schedules a reset 2000 ms later; a second press
	 * inside that window finishes the activity and ends the process.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;

			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			// reset the exit flag if the second press does not come within 2 seconds
			Timer tExit = new Timer();
			// The Timer runs on its own thread and is cancelled after its single reset.
			tExit.schedule(new TimerTask() {
				public void run() {
					isExit = false;
					tExit.cancel(); // 复位后结束计时线程
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

}
