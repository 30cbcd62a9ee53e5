/*
 * Parses a JSON reply into City entries, each with an id and name from one "msg" array element and
 * the caller's flag stored as its parent id. A code other than Global.POST_SUCCESS_CODE gives one
 * entry with the code and the "msg" text. A JSON error gives one entry coded
 * Global.JSON_STRING_ERROR. parseData returns a new empty City and parseData2List returns null.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.City;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParserImpl implements NetParse<City> {

	@Override
	public City parseData(String json) {
		City city = new City();
		return city;
	}

    /**
     * flag is copied unchanged into each parsed entry's parent id, so calling with flag 5 tags
     * every returned city with parent 5. The error entries do not get it.
     */
    public List<City> parseDataArray(String json,int flag) {
        List<City> list = new ArrayList<City>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for(int i=0;i<jsonArray.length();i++){
            		City city = new City();
            		// The code and parent are set before the optional id and name fields.
            		city.setCode(code);
            		city.setParentId(flag);
                    if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	if(userJson.has("id")){
                    		city.setCityId(userJson.getInt("id"));
                    	}
                    	if(userJson.has("name")){
                    		city.setCityName(userJson.getString("name"));
                    	}
                    }else{
                    	city.setErrorMsg(jsonObj.getString("msg"));
                    }
                    Log.i("TAG====TAG====", jsonObj.optString("data"));
                    list.add(city);
            	}
                return list;
            }else{
                City city = new City();
               	city.setCode(code);
               	// A missing "msg" throws here, so only the catch's entry is returned.
               	city.setErrorMsg(jsonObj.getString("msg"));
            	list.add(city);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            City city = new City();
           	city.setCode(Global.JSON_STRING_ERROR);
        	list.add(city);
        }
        
        return list;
    }

	@Override
	public List<City> parseData2List(String json) {
		return null;
	}
    
}
