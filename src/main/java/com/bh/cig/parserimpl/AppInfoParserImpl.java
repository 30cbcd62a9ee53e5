/*
 * Maps a JSON reply to a list of AppInfo records through parseData2List, reading the status from
 * "code" and the records from the "msg" array. On success each record gets the reply code plus
 * whichever of name, appid, fileurl, imgurl, status and typeid are present. Any other code yields
 * one record holding the code and the "msg" text. JSON errors append a record coded
 * Global.JSON_STRING_ERROR. parseData returns null.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.AppInfo;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParserImpl implements NetParse<AppInfo> {

	@Override
	public AppInfo parseData(String json) {
		return null;
	}

    @Override
    public List<AppInfo> parseData2List(String json) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Without a "code" key, this default decides which branch runs.
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for (int i = 0; i < jsonArray.length(); i++) {
            		AppInfo appInfo = new AppInfo();
            		appInfo.setCode(code);
            		if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	
                    	if(userJson.has("id")){
                    		appInfo.setAppName(userJson.getString("name"));
                    	}
                    	if(userJson.has("name")){
                    		appInfo.setAppName(userJson.getString("name"));
                    	}
                    	if(userJson.has("appid")){
                    		// "appid" is stored as the app page value, and "fileurl" and "imgurl"
                    		// below fill the url and image fields.
                    		appInfo.setAppPage(userJson.getString("appid"));
                    	}
                    	if(userJson.has("fileurl")){
                    		appInfo.setUrl(userJson.getString("fileurl"));
                    	}
                    	if(userJson.has("imgurl")){
                    		appInfo.setAppImage(userJson.getString("imgurl"));
                    	}
                    	if(userJson.has("status")){
                    		appInfo.setStatus(userJson.getString("status"));
                    	}
                    	if(userJson.has("typeid")){
                    		appInfo.setTypeid(userJson.getString("typeid"));
                    	}
                    }else{
                    	appInfo.setErrorMsg(jsonObj.getString("msg"));
                    }
            		list.add(appInfo);
				}
                return list;
            }else{
            	AppInfo appInfo = new AppInfo();
            	appInfo.setCode(code);
            	// getString throws if "msg" is absent, so this record is never added and the catch
            	// supplies the only entry.
            	appInfo.setErrorMsg(jsonObj.getString("msg"));
            	list.add(appInfo);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        	// Records finished before a failing element stay ahead of this error record.
        	AppInfo appInfo = new AppInfo();
        	appInfo.setCode(Global.JSON_STRING_ERROR);
        	list.add(appInfo);
        }
        return list;
    }
}
