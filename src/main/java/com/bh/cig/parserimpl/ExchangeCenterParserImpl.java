/*
 * Turns a server JSON reply into a list of ExchangeCenter records through parseDataArray. It reads
 * the optional "code" field, maps each element of the "msg" array to one record on the success
 * code, and otherwise returns a single record holding the code and the "msg" text. Malformed JSON
 * yields a record coded Global.JSON_STRING_ERROR. The list is empty only when a successful reply
 * carries an empty "msg" array.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.ExchangeCenter;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCenterParserImpl implements NetParse<ExchangeCenter> {

	@Override
	public ExchangeCenter parseData(String t) {
		// Returns a blank record without reading its argument.
		ExchangeCenter center = new ExchangeCenter();
		return center;
	}
	
	@Override
	public List<ExchangeCenter> parseData2List(String data) {
		
		return null;
	}

	public ArrayList<ExchangeCenter> parseDataArray(String t) {
		ArrayList<ExchangeCenter> list = new ArrayList<ExchangeCenter>();
		try {
			JSONObject jsonObject = new JSONObject(t);
			// A reply without a "code" key is judged by the Global.JSON_NO_ERROR_CODE default.
			int code=Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				// getJSONArray throws when "msg" is absent or not an array, so control moves to
				// the catch block.
				JSONArray jsonArray=jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {
					ExchangeCenter center = new ExchangeCenter();

					JSONObject userJson=jsonArray.getJSONObject(i);

					// Each field is copied only when its key is present, so absent keys leave that
					// property unset.
					if (userJson.has("id")) {
						   center.setId(userJson.getString("id"));	
					}
					if (userJson.has("imgurl")) {
						   center.setImgurl(userJson.getString("imgurl"));	
					}
					if (userJson.has("name")) {
						center.setName(userJson.getString("name"));	
					}
					if (userJson.has("credit")) {
						center.setCredit(userJson.getString("credit"));	
					}
					if (userJson.has("count")) {
						center.setCount(userJson.getString("count"));
					}
					
					 if (userJson.has("strattime")) {
						 center.setStrattime(userJson.getString("strattime"));
					}
					 if (userJson.has("endtime")) {
						 center.setEndtime(userJson.getString("endtime"));
					}
					 if (userJson.has("content")) {
						 center.setContent(userJson.getString("content"));
					}
					 if (userJson.has("typeid")) {
						 center.setTypeid(userJson.getString("typeid"));
					}
					
					 // Every record of a successful reply carries the same code, so a caller can
					 // check any element.
					 center.setCode(code);
					 list.add(center);
				}
			}else {
				ExchangeCenter center = new ExchangeCenter();
				center.setCode(code);
				// An error reply without "msg" throws here and becomes the JSON error record
				// instead.
				center.setErrorMsg(jsonObject.getString("msg"));
				list.add(center);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Records added before the failure stay in the list, and this error record is appended
			// after them.
			ExchangeCenter  center = new ExchangeCenter();
			center.setCode(Global.JSON_STRING_ERROR);
			list.add(center);
		}
		return list;
		
	}

}
