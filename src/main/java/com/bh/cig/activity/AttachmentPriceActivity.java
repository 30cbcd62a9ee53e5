/*
 * Collects a car model and a part name and number, then opens AttachmentDetailActivity to search
 * with them. The model can be preset for a logged-in user by matching the user's car type against
 * a locally stored car_type.json. It can also be picked in CarTypeConciseAcitvity, whose result
 * onActivityResult applies. Both paths fill the same views: model name, variant name and a car
 * image loaded through App.dowloadPic. The search button reads the text of those views, so
 * whatever they display is what gets sent.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.App;
import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.entity.CarType;
import com.bh.cig.entity.Demio;
import com.bh.cig.parserimpl.DemioParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.Utils;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AttachmentPriceActivity extends BaseActivity{
	
	private LinearLayout goBack;
	private TextView titleStr;
	private RelativeLayout checkCarVersion;
	private EditText inputName;
	private EditText inputNumber;
	private Button checkBt;
	private ImageView carImg;
	private TextView carSelect;
	private TextView carNameText;
	private TextView carTypeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.attachment_price_layout);
		checkCarVersion = (RelativeLayout)findViewById(R.id.imageview_calc_top);
		checkCarVersion.setOnClickListener(this);
		carImg = (ImageView)findViewById(R.id.car_type_image);
		
		carNameText = (TextView)findViewById(R.id.car_item_name_textView);
		// carTypeText and carSelect are looked up with the same id, so both refer to one TextView.
		// The model name written through carSelect is therefore what the search reads as carType.
		carTypeText = (TextView)findViewById(R.id.car_name_textView);
		carSelect = (TextView)findViewById(R.id.car_name_textView);
		inputName = (EditText)findViewById(R.id.attachment_price_attachmentname);
		inputNumber = (EditText)findViewById(R.id.attachment_price_attachmentnumber);
		checkBt = (Button)findViewById(R.id.attachment_price_button);
		checkBt.setOnClickListener(this);
		
		goBack = (LinearLayout)findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView)findViewById(R.id.top_title_title);
		titleStr.setText(R.string.attachment);
		
		LinearLayout goAction = (LinearLayout)findViewById(R.id.top_title_layout);
		goAction.setVisibility(View.GONE);
		
		// The car is preset only for a logged-in user with a non-empty car type.
		if(Contant.isLogin()){
			if(!TextUtils.isEmpty(Contant.loginUser.getCarType())){
				setCenterCar();
			}
		}
		
	}
	
	private void setCenterCar(){
		String jsonStr=null;
		// The file is read only if it exists. A missing or empty file leaves the views with their
		// layout text.
		if (Utils.isFileData("car_type.json")) {// 判断车型文件是否存在
			jsonStr = Utils.readFileData(this, "car_type.json");
		}
		if (!TextUtils.isEmpty(jsonStr)) {
			dealDemioResult(jsonStr);
		}
	}
	
	private void dealDemioResult(String json){
		Demio matchedDemio = null;
		if (json != null) {
			DemioParserImpl parser = new DemioParserImpl();
			List<Demio> demioEntry = parser.parseData2List(json);
			// The first entry's code is the status for the whole list. An empty list or a
			// non-success code skips matching.
			if (demioEntry.size() > 0 && demioEntry.get(0).getCode() == Global.POST_SUCCESS_CODE) {
				// Matching ignores case: a user car type "Abc" matches an entry named "ABC".
				String carName = Contant.loginUser.getCarType().toLowerCase();
				for (Demio demio : demioEntry) {
					Log.i("carName="+carName+"    demio.getName().toLowerCase()="+demio.getName().toLowerCase());
					if (carName.equals(demio.getName().toLowerCase())) {
						CarType carType = null;
						List<CarType> carTypes = demio.getCarType();
						// Only the first variant of the matched model is shown. With no variants,
						// the variant text is hidden and cleared.
						if (carTypes != null && carTypes.size() > 0) {
							carType = carTypes.get(0);
						}
						matchedDemio = demio;
						carSelect.setVisibility(View.VISIBLE);
						carSelect.setText(matchedDemio.getName());
						if (carType != null) {
							carNameText.setVisibility(View.VISIBLE);
							carNameText.setText(carType.getCname());
						} else {
							carNameText.setVisibility(View.GONE);
							carNameText.setText("");
						}
						if (!TextUtils.isEmpty(matchedDemio.getCarImg())) {
							// The image view's background drawable is cleared before
							// App.dowloadPic is given the view.
							carImg.setBackgroundDrawable(null);
							App.dowloadPic(matchedDemio.getCarImg(), carImg);
						}
						// Matching stops at the first model whose name matches.
						break;
					}
				}
				
			}
		}
		
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Records the Global.BEIJIAN analytics event through MobclickAgent each time the screen
		// sets up its data.
		MobclickAgent.onEvent(this, Global.BEIJIAN);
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
			case R.id.imageview_calc_top:
				Intent intent = new Intent(this,CarTypeConciseAcitvity.class);
				// The picker is opened with iscartype set to false and request code 0, which
				// onActivityResult checks.
				intent.putExtra("iscartype", false);
				startActivityForResult(intent, 0);
				break;
			case R.id.attachment_price_button:
				// carName comes from the variant text and carType from the model text. The part
				// name and number may be empty and are passed on as they are.
				String carName = carNameText.getText().toString();
				String carType = carTypeText.getText().toString();
				String attachmentName = inputName.getText().toString();
				String attachmentNum = inputNumber.getText().toString();
				
				// While the model text still equals the layout's "选择车型" placeholder, only a toast
				// asking for a model is shown and no search starts.
				if(carType.equals("选择车型")){
					Toast.makeText(this, "请选择车型", Toast.LENGTH_LONG).show();
				}
				else{
					Intent intent1 = new Intent(this, AttachmentDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("carName", carName);
					bundle.putString("carType", carType);
					bundle.putString("attachmentName", attachmentName);
					bundle.putString("attachmentNum", attachmentNum);
					intent1.putExtras(bundle);
					startActivity(intent1);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with RESULT_OK is handled. A cancelled pick, or a result without a
		// "carType" Demio, leaves the current selection untouched.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Demio demio = (Demio) data.getSerializableExtra("carType");
			CarType carType = (CarType) data.getSerializableExtra("carItem");
			if (demio != null) {
				carSelect.setVisibility(View.VISIBLE);
				carSelect.setText(demio.getName());
				if (carType != null) {
					carNameText.setVisibility(View.VISIBLE);
					carNameText.setText(carType.getCname());
				} else {
					carNameText.setVisibility(View.GONE);
					carNameText.setText("");
				}
				if (!TextUtils.isEmpty(demio.getCarImg())) {
					carImg.setBackgroundDrawable(null);
					App.dowloadPic(demio.getCarImg(), carImg);
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
