/*
 * Builds LicencePlate records, each an id and a city name, from the "msg" array of a JSON reply
 * whose "code" equals Global.POST_SUCCESS_CODE. parseDataArray returns an empty list for any other
 * code. On a JSONException it appends one fixed fallback plate.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.databasevo.LicencePlate;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNumParserImpl implements NetParse<LicencePlate> {

	@Override
	public LicencePlate parseData(String json) {
		return null;
	}

    public List<LicencePlate> parseDataArray(String json) {
    	List<LicencePlate> list = new ArrayList<LicencePlate>();
        try{
            JSONObject jsonObj = new JSONObject(json);
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for (int i = 0; i < jsonArray.length(); i++) {
            		LicencePlate lice = new LicencePlate();
            		JSONObject data = jsonArray.getJSONObject(i);
            		// Both "id" and "name" are required here. A missing key throws, and control
            		// goes to the fallback.
            		int id = data.getInt("id");
            		String name = data.getString("name");
            		lice.set_id(id);
            		lice.setCity_name(name);
            		list.add(lice);
            	}
            	return list;
            }
        } catch (JSONException e) {
        	// Plates parsed before the failure stay in the list, followed by this fallback with id
        	// 1 and a fixed city name.
        	LicencePlate lice = new LicencePlate();
    		lice.set_id(1);
    		lice.setCity_name("北京");
    		list.add(lice);
    		
            e.printStackTrace();
            
        }
        return list;
    }

	@Override
	public List<LicencePlate> parseData2List(String json) {
		return null;
	}
    
}
