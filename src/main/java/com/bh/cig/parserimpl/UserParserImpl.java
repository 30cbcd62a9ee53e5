/*
 * Parses a JSON user reply into one User through parseData, storing the reply code first. With a
 * success code, it copies each listed field from the "msg" object when present; otherwise "msg" is
 * taken as error text. Any "token" is written into the static Contant.token rather than the User,
 * so the parse also changes state shared beyond this object.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.User;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParserImpl implements NetParse<User> {
	@Override
	public User parseData(String content) {
		User user = new User();
		try{
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if(jsonObject.has("code")){
				code=jsonObject.getInt("code");
			}
			user.setCode(code);
			if(code == Global.POST_SUCCESS_CODE){
					JSONObject userJson=jsonObject.getJSONObject("msg");
					if(userJson.has("uid")){
						user.setUid(userJson.getString("uid"));
					}
					if(userJson.has("userName")){
						user.setUserName(userJson.getString("userName"));
					}
					if(userJson.has("carType")){
						user.setCarType(userJson.getString("carType"));
					}
					
					if(userJson.has("isCarowner")){
						user.setIsCarowner(userJson.getString("isCarowner"));
					}
					if(userJson.has("email")){
						user.setEmail(userJson.getString("email"));
					}
					if(userJson.has("tel")){
						user.setTel(userJson.getString("tel"));
					}
					if(userJson.has("groupid")){
						user.setGroupid(userJson.getString("groupid"));
					}
					if(userJson.has("carNumbers")){
						user.setCarNumbers(userJson.getString("carNumbers"));
					}
					if(userJson.has("xianxingset")){
						user.setXianxingset(userJson.getInt("xianxingset"));
					}
					if(userJson.has("tixingset")){
						user.setTixingset(userJson.getInt("tixingset"));
					}
					// The numbered event keys map to differently named setters: eventset_3 to
					// eventset, eventset_4 to insureset, eventset_5 to guarset and eventset_6 to
					// annualset. All must hold integers.
					if(userJson.has("eventset_3")){
						user.setEventset(userJson.getInt("eventset_3"));
					}
					if(userJson.has("eventset_4")){
						user.setInsureset(userJson.getInt("eventset_4"));
					}
					if(userJson.has("eventset_5")){
						user.setGuarset(userJson.getInt("eventset_5"));
					}
					if(userJson.has("eventset_6")){
						user.setAnnualset(userJson.getInt("eventset_6"));
					}
					// The token replaces any earlier value in the static field, and it stays there
					// even if a later key then fails to parse.
					if(userJson.has("token")){
						Contant.token=userJson.getString("token");
					}
					if(userJson.has("sinhtml")){
						user.setSinhtml(userJson.getString("sinhtml"));
					}
					if(userJson.has("sinhtmldate")){
						user.setSinhtmldate(userJson.getString("sinhtmldate"));
					}
					if(userJson.has("userimg")){
						user.setUserimg(userJson.getString("userimg"));
					}
			}else{
				user.setErrorMsg(jsonObject.getString("msg"));
			}
			if(jsonObject.has("data")){
				Log.i("TAG====TAG====", jsonObject.getString("data"));
			}
		} catch (JSONException jsone){
    			// A failure here keeps the fields and token already set but turns the code into
    			// JSON_STRING_ERROR.
    			jsone.printStackTrace();
    			user.setCode(Global.JSON_STRING_ERROR);
    	}
		return user;
	} 
	
	@Override
	public List<User> parseData2List(String content) {
		return null;
	}
}
