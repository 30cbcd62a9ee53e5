/*
 * Parses a JSON reply into one DriverData. The "code" field is stored first. On success "msg" must
 * be an object whose optional "name", "cityid", "date" and "note" keys fill the record, with
 * "date" being an array of small arrays. On other codes the "msg" text becomes the error message.
 * Malformed JSON replaces the code with Global.JSON_STRING_ERROR, keeping any fields already set.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.DriverData;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitLineParserImpl implements NetParse<DriverData> {

	@Override
	public DriverData parseData(String t) {
		
		DriverData driverData = new DriverData();	
		try {
			JSONObject jsonObject = new JSONObject(t);		
			int code=Global.JSON_NO_ERROR_CODE;	
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			driverData.setCode(code);
		
			if (code == Global.POST_SUCCESS_CODE) {				
				JSONObject obj = jsonObject.getJSONObject("msg");			
				if (obj.has("name")) {
					driverData.setName(obj.getString("name"));
				}
				
				if (obj.has("cityid")) {
					// The "cityid" value is stored as the record's id.
					driverData.setId(obj.getString("cityid"));
				}
				if (obj.has("date")){
					
					// Each inner array becomes one list entry, so list positions match the JSON
					// positions; for example [[1,6],[2],[]] gives {"1","6"}, {"1"-element "2"},
					// then null.
					List<String[]> data=new ArrayList<String[]>();	
					//获取二维数组的数据值
					JSONArray arr=obj.getJSONArray("date");
					for (int i = 0; i <arr.length(); i++){
						// An element that is not an array makes this cast throw
						// ClassCastException, which is outside the JSONException handler.
						JSONArray temp=(JSONArray) arr.get(i);	
						
						if (temp.length()>=2) {  //数组的长度用length()
							
							// Only the first two items are kept; String.valueOf turns a number
							// such as 6 into "6".
							String n1=String.valueOf(temp.get(0));
							String n2=String.valueOf(temp.get(1));
							String[] nums={n1,n2};
							data.add(nums);
						
							
						}else if (temp.length()>=1) {
							
							String  n1=String.valueOf(temp.get(0));	
						String[] nums={n1};

						data.add(nums);
						
					}else {		
						// A null entry keeps the index aligned for an empty inner array.
						data.add(null);
						
						}
						
					}
					driverData.setDate(data);				
				}	

				if (obj.has("note")) {
					driverData.setNote(obj.getString("note"));	
				}					
			}
			else {
				// Error replies must carry "msg", or the JSON error code replaces the server code.
				driverData.setErrorMsg(jsonObject.getString("msg"));			
			}
			
			// Runs for both success and error replies, after the branch.
			Log.i("TAG====TAG====", jsonObject.optString("data"));
		} catch (JSONException e) {
			e.printStackTrace();		
			// Overwrites the server code set earlier; fields parsed before the failure remain.
			driverData.setCode(Global.JSON_STRING_ERROR);		
		}

		return driverData;
	}

	@Override
	public List<DriverData> parseData2List(String data) {
		
		
		return null;
	}


}
