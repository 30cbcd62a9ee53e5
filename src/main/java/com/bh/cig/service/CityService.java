/*
 * Downloads the area hierarchy into the local "city" table through a chain of signed POST
 * requests, each started from the previous response. Creation requests id 0 and gets the top-level
 * list. Each entry of that list is then requested in turn, with count as the shared cursor into
 * cityList. The service stops itself once count reaches the list size. A failed response ends the
 * chain, because the handler only acts on DID_SUCCEED.
 */
package com.bh.cig.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.City;
import com.bh.cig.parserimpl.CityParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityService extends Service {
	
	/**
	 * The top-level list from the id-0 response; the cursor walks it to request each child list.
	 */
	private List<City> cityList;
	/**
	 * Incremented once per non-zero-flag response; compared against cityList.size() to decide
	 * whether to continue.
	 */
	private int count;
	private DatabaseHelper dbHelper;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this);
		post(0);
	}
	
	/**
	 * Failures are ignored, so no next request is sent and the service is not stopped here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				// arg1 is treated as the flag: 0 means the top-level list, anything else means a
				// child list.
				dealResult(msg.obj.toString(),msg.arg1);
			}
		}
	};
	
	private void dealResult(String str,int flag) {
		CityParserImpl parser = new CityParserImpl();
		if(flag==0){
			cityList = parser.parseDataArray(str,flag);
			for(City city:cityList){
				if(city.getCode()==Global.POST_SUCCESS_CODE){
					ContentValues values = new ContentValues();
					values.put("_id", city.getCityId());
					values.put("city_name", city.getCityName());
					values.put("belong", city.getParentId());
					values.put("is_hot", 0);
					dbHelper.insert("city", values);
					// The entry named Global.CITY also gets its children requested at once, and
					// its id is kept in Contant.cityId.
					if(city.getCityName().equals(Global.CITY)){
						Contant.cityId = city.getCityId();
						post(Contant.cityId);
					}
				}
			}
			dbHelper.close();
			// Restarts the cursor at the first top-level entry; e.g. with 3 entries, requests go
			// out for entries 0, 1 and 2 as responses arrive.
			count = 0;
			post(cityList.get(count).getCityId());
			saveUpgradeCityTime();
		}else{
			count ++;
			List<City> cityList2 = parser.parseDataArray(str,flag);
			for(City city:cityList2){
				if(city.getCode()==Global.POST_SUCCESS_CODE){
					ContentValues values = new ContentValues();
					values.put("_id", city.getCityId());
					values.put("city_name", city.getCityName());
					values.put("belong", city.getParentId());
					values.put("is_hot", 0);
					dbHelper.insert("city", values);
				}
			}
			dbHelper.close();
			// With 3 top-level entries, count becomes 1, 2 and 3 on successive responses; the
			// third response stops the service.
			if(count<cityList.size()){
				post(cityList.get(count).getCityId());
			}else{
				//停止服务
				stopService(new Intent(CityService.this,CityService.class));
			}
		}
	}
	
	/**
	 * Signs client_id and id with no token; if signing throws, the request is still sent without a
	 * signature. The id is also the task flag, so a response for 0 is handled as the top-level
	 * list.
	 */
	private void post(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", "5");
		params.put("id", id+"");
		// 签名参数
		OauthService os= new OauthService();
		String sign;
		try {
			sign = os.getSignature(params, null);
			Log.i("TAG====TAG====getSignature", sign);
			params.put("signature", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> cityTask = new NetUpdatesTask<String>(
				this, "https://app.vendor.example/index.php/dealer/getArea", false, false);
		cityTask.setHandler(handler);
		cityTask.setFlag(id);
		// 设置是否可以取消
		cityTask.setCancel(false);
		// 设置是否显示异常对话框
		cityTask.isShowExcepDialog(false);
		// 是否自动解析Json串
		cityTask.setAutoParserJson(false);
		// 设置参数
		cityTask.setParams(params);
		// Post提交
		cityTask.setPostType(Constant.POST);
		cityTask.execute();
	}
	
	/**
	 * Overwrites the private file with the current epoch milliseconds as plain text, despite the
	 * .xml name; any failure is only printed.
	 */
	public void saveUpgradeCityTime(){
		try {
        	OutputStream outStream = this.openFileOutput("isupgrade.xml", MODE_PRIVATE);
        	Date date = new Date();
            String time = date.getTime()+""; 
            outStream.write(time.getBytes());
            outStream.flush();
            outStream.close();
		}  catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
