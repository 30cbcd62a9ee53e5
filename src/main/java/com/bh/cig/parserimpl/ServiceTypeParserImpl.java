/*
 * Turns a JSON reply into BookServiceType entries through parseData2List, one per element of the
 * "msg" array. Each entry carries its id, type name, a list of date strings and a list of time
 * names. A non-success code gives one entry with that code and an empty error message. A JSON
 * failure appends an entry coded JSON_STRING_ERROR after any entries already built.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.BookServiceType;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeParserImpl implements NetParse<BookServiceType> {

	@Override
	public BookServiceType parseData(String content) {
		return null;
	}

	@Override
	public ArrayList<BookServiceType> parseData2List(String content) {
		ArrayList<BookServiceType> listDepot = new ArrayList<BookServiceType>();
		try{
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if(jsonObject.has("code")){
				code=jsonObject.getInt("code");
			}
			if(code == Global.POST_SUCCESS_CODE){
		    	JSONArray dotArray = jsonObject.getJSONArray("msg");
		    	
		    	for(int m = 0; m < dotArray.length(); m++) {
		    		BookServiceType serviceType = new BookServiceType();
					serviceType.setCode(code);
					if(code == Global.POST_SUCCESS_CODE){
			    		JSONObject dot = dotArray.getJSONObject(m);
			    		if(dot.has("id")){
			    			int key = dot.getInt("id");
			    			serviceType.setId(key);
			    		}
			    		if(dot.has("ordertype")){
			    			serviceType.setTypeName(dot.getString("ordertype"));
			    		}
			    		if(dot.has("monthday")){
			    			ArrayList<String> dates = new ArrayList<String>();
			    			// org.json's JSONObject.NULL reports itself equal to null, so a JSON
			    			// null here leaves the date list empty instead of making getJSONArray
			    			// throw.
			    			if(!dot.get("monthday").equals(null)){
			    				JSONArray typ = dot.getJSONArray("monthday");
					    		for(int i=0; i<typ.length(); i++){
					    			dates.add(typ.getString(i));
					    		}
			    			}
				    		// Whenever the key exists the list is set, even when empty; it is left
				    		// unset only when the key is absent.
				    		serviceType.setTypeDate(dates);
			    		}
			    		if(dot.has("hourstime")){
			    			ArrayList<String> times = new ArrayList<String>();
			    			if(!dot.get("hourstime").equals(null)){
				    			JSONArray typ = dot.getJSONArray("hourstime");
					    		for(int i=0; i<typ.length(); i++){
					    			
					    			// Each time slot is an object and only its "name" is kept, so
					    			// {"id":3,"name":"9:00"} adds "9:00" and slots without a name
					    			// are skipped.
					    			JSONObject timeJson = typ.getJSONObject(i);
					    			if(timeJson.has("name")){
							    		times.add(timeJson.getString("name"));
					    			}
					    			timeJson.has("id");
					    		}
			    			}
				    		serviceType.setTypeTime(times);
			    		}
			    		
					}else{
						serviceType.setErrorMsg(jsonObject.getString("msg"));
					}
					listDepot.add(serviceType);
				}
			}else{
				BookServiceType serviceType = new BookServiceType();
				serviceType.setCode(code);
				serviceType.setErrorMsg("");
				listDepot.add(serviceType);
			}
		} catch (JSONException jsone){
			jsone.printStackTrace();
			BookServiceType serviceType = new BookServiceType();
			serviceType.setCode(Global.JSON_STRING_ERROR);
			listDepot.add(serviceType);
		}
		return listDepot;
	}
}
