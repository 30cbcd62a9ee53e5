/*
 * Turns a member-list reply into a flat list of Member records for display. On success "msg" is an
 * object with optional "pass" and "unpass" groups. Each group is handed to the helper
 * parseData(JSONObject, …), which appends to the shared list. "pass" is parsed first with passType
 * 1, then "unpass" with 0, so accepted members come before pending ones. Within a group only the
 * first record has showTitle set, and an empty group still adds one placeholder record so its
 * heading appears. Other codes and malformed JSON each add a single error record.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.Member;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;
import com.bh.framework.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberParserImpl implements NetParse<Member> {

	@Override
	public Member parseData(String t) {
		Member member = new Member();
		return member;
	}

	@Override
	public List<Member> parseData2List(String data) {
		
		return null;
	}

	public ArrayList<Member> parseDataArray(String t) {
		ArrayList<Member> list = new ArrayList<Member>();
		try {
			JSONObject jsonObject = new JSONObject(t);
			int code=Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			
			// A success reply lacking "msg" falls to the else branch, where getString("msg")
			// throws and yields the JSON error record.
			if (code == Global.POST_SUCCESS_CODE && jsonObject.has("msg")) {
					
					// Throws when "msg" is not an object, which produces the JSON error record.
					JSONObject msg = jsonObject.getJSONObject("msg");
					int passType;

					//成功加入
					if (msg.has("pass")) {
						// Pass type 1 marks the "pass" group; parsing it before "unpass" fixes the
						// list order.
						passType = 1;
						JSONObject object = msg.getJSONObject("pass");
						parseData(object, passType,list,code);
					}
					//正在处理中...
					if (msg.has("unpass")) {
						passType=0;
						JSONObject object = msg.getJSONObject("unpass");
						parseData(object, passType,list,code);
					}
				
			}
			else {
				Member member = new Member();
				member.setCode(code);
				member.setErrorMsg(jsonObject.getString("msg"));
				list.add(member);
			}
				// Logs the top-level "data" field after either branch; optString does not throw
				// when it is missing.
				Log.i("TAG====TAG====", jsonObject.optString("data"));
				//解析成功
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Appended after any members already added by the helper.
			Member member = new Member();
			member.setCode(Global.JSON_STRING_ERROR);
			list.add(member);
		}
		return list;
		
	}

	/**
	 * Appends one record per element of object's "data" array, or one placeholder, to the caller's
	 * list; a JSONException goes back to parseDataArray, which then appends its error record.
	 */
	public void parseData(JSONObject object, int passType,
			ArrayList<Member> list,int code) throws JSONException {
		if (object != null) {
			// Defaults to "0" when absent; a non-numeric count makes Integer.parseInt throw
			// NumberFormatException, which is not a JSONException.
			String count = "0";
			if (object.has("count")) {
				count = object.getString("count");
			}
			
			// The number of records follows the array length, not count; for example count "3"
			// with a two-element array gives two records.
			if (Integer.parseInt(count) > 0 && object.has("data")) {
					JSONArray jsonArray=object.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								Member member = new Member();
								JSONObject userJson=jsonArray.getJSONObject(i);
							
								 if (userJson.has("uid")) {
									 member.setUid(userJson.getInt("uid"));
								}
								 if (userJson.has("username")) {
									 member.setUsername(userJson.getString("username"));
								}
								 if (userJson.has("verified")) {
									 member.setVerified(userJson.getString("verified"));
								}
								 if (userJson.has("payment")) {
									 member.setPayment(userJson.getString("payment"));
								}
								 if (userJson.has("message")) {
									 member.setMessage(userJson.getString("message"));
								}
								 if (userJson.has("dateline")) {
									 member.setDateline(userJson.getString("dateline"));
								}
								 if (userJson.has("groupid")) {
									 member.setGroupid(userJson.getString("groupid"));
								 }
								 
								 if (userJson.has("imgurl")) {
									 member.setImgurl(userJson.getString("imgurl"));
									 Log.e("imgurl="+userJson.getString("imgurl"));
								 }
								 // Every record in the group carries the group's count string,
								 // pass type and reply code.
								 member.setCount(count);
								 member.setPassType(passType);
								 member.setCode(code);
								 //避免重复
								 if (i==0) {
									 // Only the group's first record shows the heading, so it is
									 // not repeated for every member.
									 member.setShowTitle(true);
								}else {
									member.setShowTitle(false);
								}
								 
								 list.add(member);
							}
			}else {
				
				// Placeholder for an empty group: for example "unpass":{"count":"0"} adds one
				// record with passType 0, count "0" and showTitle true, but no user fields.
				Member member = new Member();
				member.setCount(count);
				member.setPassType(passType);
				member.setShowTitle(true);
				member.setCode(code);
				list.add(member);
			}
		}
	}

}
