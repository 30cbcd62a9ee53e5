/*
 * Fills a MaintainList from a JSON reply: the "code" field is stored, and on success each object
 * in the "msg" array is added as a maintenance entry. Other codes store the "msg" text as the
 * error message. Malformed JSON sets Global.JSON_STRING_ERROR.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.MaintainList;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainListParserImpl implements NetParse<MaintainList> {
	
	@Override
	public MaintainList parseData(String t) {
		MaintainList maintain=new MaintainList();	
		try {
			JSONObject jsonObject = new JSONObject(t);			
			int code=Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			maintain.setCode(code);
			
			if (code == Global.POST_SUCCESS_CODE) {			
				JSONArray dataJson=jsonObject.getJSONArray("msg");
				for (int i = 0; i < dataJson.length(); i++) {
					JSONObject obj = dataJson.getJSONObject(i);
					// All four keys are required: getLong or getString throws on a missing key,
					// ending the loop with earlier entries kept and the JSON error code set.
					long ct = obj.getLong("CarMaintenanceTime");
					String dn = obj.getString("DealerName");
					String ca = obj.getString("CarMaintenanceAttention");
					String cm = obj.getString("CarMaintenanceMileage");
					
					// Arguments go in the order time, dealer name, attention note, mileage.
					maintain.add(ct,dn,ca,cm);		
				}	
			}
			else {			
				// Throws if "msg" is absent, turning the result into the JSON error case.
				maintain.setErrMsg(jsonObject.getString("msg"));
			}
			
			Log.i("TAG====TAG====", jsonObject.optString("data"));
			
		} catch (JSONException e) {
			e.printStackTrace();			
			maintain.setCode(Global.JSON_STRING_ERROR);			
		}		
		return maintain;
	}

	@Override
	public List<MaintainList> parseData2List(String data) {
		return null;
	}

}
