/*
 * Parses a vehicle record and its list of violation entries from a JSON reply into one Violation
 * through parseData. The reply code is stored first. With a success code, the "carinfo" object
 * fills the car details and each element of "carinfolog" is passed to addTicket; otherwise "msg"
 * is taken as error text. A JSON failure anywhere turns the code into JSON_STRING_ERROR and keeps
 * what was already set.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.Violation;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolationParserImpl implements NetParse<Violation> {
	@Override
	public Violation parseData(String content) {
		Violation violation = new Violation();
		try{
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if(jsonObject.has("code")){
				code=jsonObject.getInt("code");
			}
			violation.setCode(code);
			if(code == Global.POST_SUCCESS_CODE){
					JSONObject json = jsonObject.getJSONObject("msg");
					if(json.has("carinfo")){
						JSONObject cara = json.getJSONObject("carinfo");
						if(cara.has("carnumber")){
							violation.setCarnumber(cara.getString("carnumber"));
						}
						if(cara.has("cartype")){
							violation.setCartype(cara.getString("cartype"));
						}
						if(cara.has("status")){
							violation.setStatus(cara.getString("status"));
						}
						if(cara.has("color")){
							violation.setColor(cara.getString("color"));
						}
						if(cara.has("validitytime")){
							violation.setValiditytime(cara.getString("validitytime"));
						}
					}
					if(json.has("carinfolog")){
						JSONArray arr = json.getJSONArray("carinfolog");
						for(int i=0; i<arr.length(); i++){
							JSONObject log = (JSONObject) arr.get(i);
							// Missing keys fall back to 0 for the two ids and to an empty string
							// for the texts, so absent keys alone never stop an addTicket call.
							int wid = 0, nid = 0;
							String dt = "",dr = "",ds = "", da = "";
							if(log.has("weizhangid")){
								wid = log.getInt("weizhangid");
							}
							if(log.has("numid")){
								nid = log.getInt("numid");
							}
							if(log.has("dotime")){
								dt = log.getString("dotime");
							}
							if(log.has("doress")){
								dr = log.getString("doress");
							}
							if(log.has("doactivities")){
								da = log.getString("doactivities");
							}
							if(log.has("dostatus")){
								ds = log.getString("dostatus");
							}
							// Any exception from addTicket is logged and skipped, so one rejected
							// entry does not stop the remaining entries from being added.
							try{
								violation.addTicket(wid, nid, dt, dr, da, ds);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
			}else{
				violation.setErrorMsg(jsonObject.getString("msg"));
			}
		} catch (JSONException jsone){
    			jsone.printStackTrace();
    			violation.setCode(Global.JSON_STRING_ERROR);
    	}
		return violation;
	} 
	
	@Override
	public List<Violation> parseData2List(String content) {
		return null;
	}
}
