package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.User;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a login or profile response into a single User, which is never null.
 */
public class UserParserImpl implements NetParse<User> {
	@Override
	public User parseData(String content) {
		User user = new User();
		try{
			JSONObject jsonObject = new JSONObject(content);
			int code = -10000;
			if(jsonObject.has("code")){
				code=jsonObject.getInt("code");
			}
			// The code is set first so every path carries one. The catch replaces it with -10001.
			user.setCode(code);
			if(code == 1000){
					JSONObject jsonObject2=jsonObject.getJSONObject("msg");
					if(jsonObject2.has("uid")){
						user.setUid(jsonObject2.getString("uid"));
					}
					if(jsonObject2.has("userName")){
						user.setUserName(jsonObject2.getString("userName"));
					}
					if(jsonObject2.has("carType")){
						user.setCarType(jsonObject2.getString("carType"));
					}
					
					if(jsonObject2.has("isCarowner")){
						user.setIsCarowner(jsonObject2.getString("isCarowner"));
					}
					if(jsonObject2.has("email")){
						user.setEmail(jsonObject2.getString("email"));
					}
					if(jsonObject2.has("tel")){
						user.setTel(jsonObject2.getString("tel"));
					}
					if(jsonObject2.has("groupid")){
						user.setGroupid(jsonObject2.getString("groupid"));
					}
					if(jsonObject2.has("carNumbers")){
						user.setCarNumbers(jsonObject2.getString("carNumbers"));
					}
					if(jsonObject2.has("xianxingset")){
						// The setting flags must be integers. A string value stops parsing, keeps
						// the fields already read and sets -10001.
						user.setXianxingset(jsonObject2.getInt("xianxingset"));
					}
					if(jsonObject2.has("tixingset")){
						user.setTixingset(jsonObject2.getInt("tixingset"));
					}
					// eventset_3 to eventset_6 map in that order to the event, insure, guar and
					// annual setters.
					if(jsonObject2.has("eventset_3")){
						user.setEventset(jsonObject2.getInt("eventset_3"));
					}
					if(jsonObject2.has("eventset_4")){
						user.setInsureset(jsonObject2.getInt("eventset_4"));
					}
					if(jsonObject2.has("eventset_5")){
						user.setGuarset(jsonObject2.getInt("eventset_5"));
					}
					if(jsonObject2.has("eventset_6")){
						user.setAnnualset(jsonObject2.getInt("eventset_6"));
					}
					// The token is stored in the static Contant.token, not on this User. Each
					// successful parse that carries a token replaces the previous one.
					if(jsonObject2.has("token")){
						Contant.token=jsonObject2.getString("token");
					}
					if(jsonObject2.has("sinhtml")){
						user.setSinhtml(jsonObject2.getString("sinhtml"));
					}
					if(jsonObject2.has("sinhtmldate")){
						user.setSinhtmldate(jsonObject2.getString("sinhtmldate"));
					}
					if(jsonObject2.has("userimg")){
						user.setUserimg(jsonObject2.getString("userimg"));
					}
			}else{
				// On any other code, "msg" must be a string. If it is not, -10001 is set.
				user.setErrorMsg(jsonObject.getString("msg"));
			}
			if(jsonObject.has("data")){
				Log.i("TAG====TAG====", jsonObject.getString("data"));
			}
		} catch (JSONException jsone){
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
