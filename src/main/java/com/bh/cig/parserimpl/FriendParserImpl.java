/*
 * Converts a JSON reply into a list of Friend records, one per object in the "msg" array when
 * "code" equals the success code. A non-success code gives one record with that code and the "msg"
 * error text. Malformed JSON appends a record coded Global.JSON_STRING_ERROR after any records
 * already built. parseData returns a blank Friend without parsing.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.Friend;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendParserImpl implements NetParse<Friend> {

	@Override
	public Friend parseData(String t) {
		Friend  friend = new Friend();
		return friend;
	}
	@Override
	public List<Friend> parseData2List(String data) {
		return null;
	}

	public List<Friend> parseDataArray(String t) {
		List<Friend> list = new ArrayList<Friend>();
		try {
			JSONObject jsonObject = new JSONObject(t);
			int code=Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				// Throws into the catch when "msg" is not an array.
				JSONArray jsonArray=jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {
					Friend friend = new Friend();
					if (code == Global.POST_SUCCESS_CODE) {
						JSONObject userJson=jsonArray.getJSONObject(i);
						// uid, username, imgurl, message and touid are all read as strings and
						// copied only when present.
						if (userJson.has("uid")) {
							friend.setUid(userJson.getString("uid"));	
						}
						if (userJson.has("username")) {
							friend.setUsername(userJson.getString("username"));	
						}
						if (userJson.has("imgurl")) {
							friend.setImgurl(userJson.getString("imgurl"));	
						}
						
						 if (userJson.has("message")) {
							 friend.setMessage(userJson.getString("message"));
						}
						
						 if (userJson.has("touid")) {
							 friend.setTouid(userJson.getString("touid"));
						}
						 // Code is set on every successfully parsed friend, so callers can test
						 // any element.
						 friend.setCode(code);
					}
					else {
						friend.setErrorMsg(jsonObject.getString("msg"));
						 friend.setCode(code);
					}
				
					 
					 // Logs the top-level "data" field per element; optString returns a default
					 // rather than throwing.
					 Log.i("TAG====TAG====", jsonObject.optString("data"));
					 list.add(friend);
				}
			}
			else {
				Friend friend = new Friend();
				friend.setCode(code);
				// getString throws if the error reply lacks "msg", which yields the JSON error
				// record instead.
				friend.setErrorMsg(jsonObject.getString("msg"));
				list.add(friend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Appended after any friends already added.
			Friend  friend = new Friend();
			friend.setCode(Global.JSON_STRING_ERROR);
			list.add(friend);
		}
		return list;
		
	}

	

}
