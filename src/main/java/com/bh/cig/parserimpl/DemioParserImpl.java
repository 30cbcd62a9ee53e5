/*
 * Parses a JSON reply into Demio records through parseData2List. Each record takes an id, name,
 * car image and circle image from one "msg" array element, plus a nested list of CarType built
 * from its "cartype" array. Each CarType carries a cid, a cname and its own bid. The list path
 * needs both the success code and a "msg" key; otherwise one record holds the code, and a JSON
 * error gives one record coded Global.JSON_STRING_ERROR. parseData returns null.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.CarType;
import com.bh.cig.entity.Demio;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemioParserImpl implements NetParse<Demio> {

	@Override
	public Demio parseData(String json) {
		return null;
	}

    @Override
    public List<Demio> parseData2List(String json) {
        List<Demio> list = new ArrayList<Demio>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            // Both tests must pass. A success code with no "msg" falls to the else branch and
            // returns one record carrying the success code and no data.
            if(code==Global.POST_SUCCESS_CODE && jsonObj.has("msg")){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for (int i = 0; i < jsonArray.length(); i++) {
            		Demio demio = new Demio();
            		demio.setCode(code);
                    if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	if(userJson.has("bid")){
                    		// "bid" is read as a string and used as the record id.
                    		String key = userJson.getString("bid");
                    		demio.setId(key);
                    	}
                    	if(userJson.has("bname")){
                    		demio.setName(userJson.getString("bname"));
                    	}
                    	if(userJson.has("carimg")){
                    		demio.setCarImg(userJson.getString("carimg"));
                    	}
                    	if(userJson.has("circleimg")){
                    		demio.setCircleImg(userJson.getString("circleimg"));
                    	}
                    	if(userJson.has("cartype")){
                    		JSONArray typeArray = userJson.getJSONArray("cartype");
                    		// This list is built per element. A record without "cartype" keeps the
                    		// entity's default car-type value.
                    		List<CarType> carList = new ArrayList<CarType>();
                    		for (int j = 0; j < typeArray.length(); j++) {
                    			JSONObject carJson = typeArray.getJSONObject(j);
                    			CarType carType = new CarType();
                    			if(carJson.has("cid")){
                    				carType.setCid(carJson.getString("cid"));
                    			}
                    			if(carJson.has("cname")){
                    				carType.setCname(carJson.getString("cname"));
                    			}
                    			if(carJson.has("bid")){
                    				carType.setBid(carJson.getString("bid"));
                    			}
                    			// Every car type is added even when none of its keys exist, which
                    			// gives an empty CarType.
                    			carList.add(carType);
							}
                    		demio.setCarType(carList);
                    	}
                    }else{
                    	demio.setErrorMsg(jsonObj.getString("msg"));
                    }
                    list.add(demio);
            	}
                return list;
            }else{
            	Demio demio = new Demio();
            	demio.setCode(code);
            	list.add(demio);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Records completed before the failure remain ahead of this error record.
            Demio demio = new Demio();
           	demio.setCode(Global.JSON_STRING_ERROR);
        	list.add(demio);
        }
        return list;
    }
}
