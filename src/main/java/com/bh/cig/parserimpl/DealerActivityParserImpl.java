/*
 * Turns a JSON reply into DealerActivities entries through parseDataArray. When "code" equals
 * Global.POST_SUCCESS_CODE, each "msg" array object becomes one entry filled from whichever of
 * tid, fid, typeid, author, dateline, subject, title, starttime, endtime and url it holds. Another
 * code gives a single entry with that code and the "msg" text. Parse failures add one entry coded
 * Global.JSON_STRING_ERROR. parseData ignores its input and returns a new DealerActivities, and
 * parseData2List returns null.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.DealerActivities;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerActivityParserImpl implements NetParse<DealerActivities> {

	@Override
	public DealerActivities parseData(String json) {
		DealerActivities activities = new DealerActivities();
		return activities;
	}

    public List<DealerActivities> parseDataArray(String json) {
        List<DealerActivities> list = new ArrayList<DealerActivities>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // An absent "code" keeps this default value.
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	// This throws if "msg" is missing or is not an array, and the catch then returns
            	// just the error entry.
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for(int i=0;i<jsonArray.length();i++){
            		DealerActivities activities = new DealerActivities();
                    if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	// tid and fid are read as ints, so a non-numeric value throws and stops
                    	// the loop after the entries already added.
                    	if(userJson.has("tid")){
                    		activities.setTid( userJson.getInt("tid"));
                    	}
                    	if(userJson.has("fid")){
                    		activities.setFid(userJson.getInt("fid"));
                    	}
                    	if(userJson.has("typeid")){
                    		activities.setTypeid(userJson.getString("typeid"));
                    	}
                    	if(userJson.has("author")){
                    		activities.setAuthor(userJson.getString("author"));
                    	}
                    	if(userJson.has("dateline")){
                    		activities.setDateline(userJson.getString("dateline"));
                    	}
                    	if(userJson.has("subject")){
                    		activities.setSubject(userJson.getString("subject"));
                    	}
                    	if(userJson.has("title")){
                    		activities.setTitle(userJson.getString("title"));
                    	}
                    	if(userJson.has("starttime")){
                    		activities.setStarttime(userJson.getString("starttime"));
                    	}
                    	if(userJson.has("endtime")){
                    		activities.setEndtime(userJson.getString("endtime"));
                    	}
                    	if(userJson.has("url")){
                    		activities.setUrl(userJson.getString("url"));
                    	}
                    }else{
                    	activities.setErrorMsg(jsonObj.getString("msg"));
                    }
                    Log.i("TAG====TAG====", jsonObj.optString("data"));
                    // Entries from this loop are added without a code being set; only the
                    // single-entry branches below set one.
                    list.add(activities);
            	}
                return list;
            }else{
                DealerActivities activities = new DealerActivities();
               	activities.setCode(code);
               	// If "msg" is missing, this throws before the add, leaving only the catch's entry.
               	activities.setErrorMsg(jsonObj.getString("msg"));
            	list.add(activities);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any entries parsed before the failure remain ahead of this one.
            DealerActivities activities = new DealerActivities();
           	activities.setCode(Global.JSON_STRING_ERROR);
        	list.add(activities);
        }
        
        return list;
    }

	@Override
	public List<DealerActivities> parseData2List(String json) {
		return null;
	}
    
}
