/*
 * Parses a JSON reply into Dealer records through parseDataArray, one for each object in the "msg"
 * array when "code" equals Global.POST_SUCCESS_CODE. Each record takes the reply code plus
 * whichever of uid, companyname, address, phone, fax, homephone and googlemap are present, with
 * googlemap split into latitude and longitude. Other codes give one record with only the code.
 * JSON errors give one record with Global.JSON_STRING_ERROR. parseData and parseData2List return
 * null.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.Dealer;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealersParserImpl implements NetParse<Dealer> {

	@Override
	public Dealer parseData(String json) {
		return null;
	}

    public ArrayList<Dealer> parseDataArray(String json) {
        ArrayList<Dealer> list = new ArrayList<Dealer>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for(int i=0;i<jsonArray.length();i++){
            		Dealer dealer = new Dealer();
            		dealer.setCode(code);
                    if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	if(userJson.has("uid")){
                    		dealer.setId( userJson.getString("uid"));
                    	}
                    	if(userJson.has("companyname")){
                    		dealer.setName(userJson.getString("companyname"));
                    	}
                    	if(userJson.has("address")){
                    		dealer.setAddress(userJson.getString("address"));
                    	}
                    	if(userJson.has("phone")){
                    		dealer.setPhone(userJson.getString("phone"));
                    	}
                    	if(userJson.has("fax")){
                    		dealer.setFax(userJson.getString("fax"));
                    	}
                    	if(userJson.has("homephone")){
                    		dealer.setHomePhone(userJson.getString("homephone"));
                    	}
                    	if(userJson.has("googlemap")){
                    		// The value is read as "lat,lon". For example, "39.9,116.4" sets
                    		// latitude 39.9 and longitude 116.4, and any parts after the second
                    		// are ignored.
                    		String[] lonAndLat = userJson.getString("googlemap").split(",");
                    		// A value without a comma, including an empty string, splits into one
                    		// part and gets NO_COORD_MAP for both coordinates. A non-numeric part
                    		// makes parseDouble throw NumberFormatException, which the catch below
                    		// does not handle.
                    		if(lonAndLat.length>1){
                        		dealer.setLatitude(Double.parseDouble(lonAndLat[0]));
                        		dealer.setLongitude(Double.parseDouble(lonAndLat[1]));
                    		}else{
                        		dealer.setLatitude(Global.NO_COORD_MAP);
                        		dealer.setLongitude(Global.NO_COORD_MAP);
                    		}
                    	}
                    }else{
                    	dealer.setErrorMsg(jsonObj.getString("msg"));
                    }
                    Log.i("TAG====TAG====", jsonObj.optString("data"));
                    list.add(dealer);
            	}
                return list;
            }else{
                // This branch reads no error message, so a missing "msg" does not matter here.
                Dealer dealer = new Dealer();
               	dealer.setCode(code);
            	list.add(dealer);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Records finished before the failure stay ahead of this one.
            Dealer dealer = new Dealer();
           	dealer.setCode(Global.JSON_STRING_ERROR);
        	list.add(dealer);
        }
        
        return list;
    }

	@Override
	public List<Dealer> parseData2List(String json) {
		return null;
	}
    
}
