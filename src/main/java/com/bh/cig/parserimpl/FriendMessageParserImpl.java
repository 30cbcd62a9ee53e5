/*
 * Reads a JSON reply whose "msg" holds an HTML string on success or an error text otherwise, into
 * a FriendMessage. parseData returns that record directly. parseDataArray returns it wrapped in a
 * list that always holds exactly one element. The two differ on malformed JSON: parseData only
 * prints the trace, while parseDataArray returns a record coded Global.JSON_STRING_ERROR.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.FriendMessage;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendMessageParserImpl implements NetParse<FriendMessage> {

	@Override
	public FriendMessage parseData(String t) {
		FriendMessage message = new FriendMessage();
		try {
			JSONObject jsonObject = new JSONObject(t);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				message.setCode(code);
				if (jsonObject.has("msg")) {
					// On success the "msg" text is stored as HTML; without "msg" the HTML stays
					// unset.
					message.setHtml(jsonObject.getString("msg"));
				}
			} else {
				message.setCode(code);
				// The code is set first, so if "msg" is missing the record still carries the
				// server code but no error text.
				message.setErrorMsg(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			// The returned message keeps whatever was set before the failure, or the entity's
			// defaults.
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public List<FriendMessage> parseData2List(String data) {
		return null;
	}

	/**
	 * Each branch, including the catch, adds exactly one record.
	 */
	public List<FriendMessage> parseDataArray(String t) {
		List<FriendMessage> list = new ArrayList<FriendMessage>();
		FriendMessage message;
		try {
			JSONObject jsonObject = new JSONObject(t);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				message = new FriendMessage();
				message.setCode(code);
				if (jsonObject.has("msg")) {
					message.setHtml(jsonObject.getString("msg"));
				}
				list.add(message);
			} else {
				message = new FriendMessage();
				message.setCode(code);
				message.setErrorMsg(jsonObject.getString("msg"));
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message = new FriendMessage();
			message.setCode(Global.JSON_STRING_ERROR);
			list.add(message);
		}
		return list;

	}

}
