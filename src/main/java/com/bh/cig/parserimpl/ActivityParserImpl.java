/*
 * Turns a JSON reply into a list of Activities entries. parseDataArray reads the "code" field.
 * When it equals Global.POST_SUCCESS_CODE, each object of the "msg" array becomes one Activities.
 * Otherwise the list holds a single entry with the code and the "msg" text. A JSONException at any
 * step adds an entry whose code is Global.JSON_STRING_ERROR. parseData ignores its input and
 * returns a new Activities, and parseData2List returns null.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.Activities;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityParserImpl implements NetParse<Activities> {

	@Override
	public Activities parseData(String json) {
		Activities activities = new Activities();
		return activities;
	}

    /**
     * Returns an ArrayList. A successful reply with an empty "msg" array yields an empty list with
     * no marker entry.
     */
    public ArrayList<Activities> parseDataArray(String json) {
        ArrayList<Activities> list = new ArrayList<Activities>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // A reply without a "code" field keeps this default, so the branch taken depends on
            // how this default compares with POST_SUCCESS_CODE.
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	// getJSONArray throws if "msg" is missing or is not an array, and control goes to
            	// the catch below.
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for(int i=0;i<jsonArray.length();i++){
            		Activities activities = new Activities();
                    if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	// Each field is copied only when its key is present, so absent keys leave
                    	// the entity's default. getInt throws when "tid" or "fid" is not numeric,
                    	// which ends the loop with the earlier entries already in the list.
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
                    	activities.setCode(code);
                    }else{
                    	activities.setErrorMsg(jsonObj.getString("msg"));
                    }
                    Log.i("TAG====TAG====", jsonObj.optString("data"));
                    list.add(activities);
            	}
                return list;
            }else{
                Activities activities = new Activities();
               	activities.setCode(code);
               	// If "msg" is absent, getString throws before the add below, so the list ends up
               	// holding only the JSON_STRING_ERROR entry.
               	activities.setErrorMsg(jsonObj.getString("msg"));
            	list.add(activities);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Entries added before the failure stay in the list. A failure at index 2 returns
            // entries 0 and 1 followed by this error entry.
            Activities activities = new Activities();
           	activities.setCode(Global.JSON_STRING_ERROR);
        	list.add(activities);
        }
        
        return list;
    }

	@Override
	public List<Activities> parseData2List(String json) {
		return null;
	}
    
}
