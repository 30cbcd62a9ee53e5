/*
 * Parses a registration reply into one User through parseData. The reply code is stored first, so
 * it is set whatever follows. With a success code, the user fields in the "msg" object are copied
 * when present; otherwise "msg" is read as error text.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.User;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegParserImpl implements NetParse<User> {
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
					
			}else{
				user.setErrorMsg(jsonObject.getString("msg"));
			}
			// The "data" value, if any, is only written to the log, for success and error replies
			// alike.
			if(jsonObject.has("data")){
				Log.i("TAG====TAG====", jsonObject.getString("data"));
			}
		} catch (JSONException jsone){
    			// Fields copied before the failure stay on the User, but the code is replaced by
    			// JSON_STRING_ERROR, so the code marks the whole result as unparsed.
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
