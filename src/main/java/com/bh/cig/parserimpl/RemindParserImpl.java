/*
 * Converts a JSON reply into RemindMessage objects via parseDataArray, one per element of the
 * "msg" array when the code is POST_SUCCESS_CODE. Any other code yields one element holding that
 * code and the error text from "msg". A JSON failure appends an element coded JSON_STRING_ERROR.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.RemindMessage;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindParserImpl implements NetParse<RemindMessage> {
	@Override
	public RemindMessage parseData(String content) {
		return null;
	}
	
	public List<RemindMessage> parseDataArray(String content){
		List<RemindMessage> list = new ArrayList<RemindMessage>();
		try{
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if(jsonObject.has("code")){
				code=jsonObject.getInt("code");
			}
			if(code == Global.POST_SUCCESS_CODE){
				JSONArray jsonArray=jsonObject.getJSONArray("msg");
				for(int i=0;i<jsonArray.length();i++){
					RemindMessage message = new RemindMessage();
					message.setCode(code);
					if(code == Global.POST_SUCCESS_CODE){
					// All four keys are required: a missing title, content, pushTime or uid throws
					// and sends control to the catch block. pushTime must also be readable as a
					// long.
					JSONObject messageJson=jsonArray.getJSONObject(i);
					message.setTitle(messageJson.getString("title"));
					message.setContent(messageJson.getString("content"));
					message.setPushTime(messageJson.getLong("pushTime"));
					message.setUid(messageJson.getString("uid"));
					}else{
						message.setErrorMsg(jsonObject.getString("msg"));
					}
					// The "data" value is logged once for each array element.
					if(jsonObject.has("data")){
						Log.i("TAG====TAG====", jsonObject.getString("data"));
					}
					list.add(message);
				}
				
			}else{
				RemindMessage message = new RemindMessage();
    			message.setCode(code);
				message.setErrorMsg(jsonObject.getString("msg"));
				list.add(message);				
			}
		} catch (JSONException jsone){
			// Messages parsed before the failure remain in the list ahead of this error element.
			jsone.printStackTrace();
			RemindMessage message = new RemindMessage();
			message.setCode(Global.JSON_STRING_ERROR);
			list.add(message);
    		
    	}
    	return list;
	} 
	
	@Override
	public List<RemindMessage> parseData2List(String content) {
		return null;
	}
}
