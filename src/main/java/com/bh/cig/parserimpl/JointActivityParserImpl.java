/*
 * Maps a JSON reply onto a list of JointActivities, one per object in the "msg" array, when "code"
 * equals the success code. Each object's optional keys fill the matching properties: three as ints
 * and the rest as strings. A non-success code gives one record holding the code and the "msg"
 * error text. A JSON error appends a record coded Global.JSON_STRING_ERROR after whatever was
 * already parsed, so a failure midway returns partial results plus the error marker. parseData
 * returns a blank record without reading its input.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.JointActivities;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JointActivityParserImpl implements NetParse<JointActivities> {

	@Override
	public JointActivities parseData(String t) {
		// Returns a new record without parsing the argument.
		JointActivities activities = new JointActivities();
		return activities;
	}

	@Override
	public List<JointActivities> parseData2List(String data) {

		return null;
	}

	public ArrayList<JointActivities> parseDataArray(String t) {
		ArrayList<JointActivities> list = new ArrayList<JointActivities>();
		try {
			JSONObject jsonObject = new JSONObject(t);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				// A missing or non-array "msg" throws and lands in the catch.
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {
					JointActivities activities = new JointActivities();
					if (code == Global.POST_SUCCESS_CODE) {
						JSONObject userJson = jsonArray.getJSONObject(i);

						if (userJson.has("tid")) {
							// tid, fid and uid use getInt, so a non-numeric value throws and stops
							// the loop at this element.
							activities.setTid(userJson.getInt("tid"));
						}
						if (userJson.has("fid")) {
							activities.setFid(userJson.getInt("fid"));
						}
						if (userJson.has("uid")) {
							activities.setUid(userJson.getInt("uid"));
						}
						if (userJson.has("place")) {
							activities.setPlace(userJson.getString("place"));
						}

						if (userJson.has("class")) {
							// The JSON key "class" is stored through setClassText.
							activities.setClassText(userJson.getString("class"));
						}

						// The start-time range bounds are kept as raw strings with no date
						// parsing.
						if (userJson.has("starttimefrom")) {
							activities.setStarttimefrom(userJson
									.getString("starttimefrom"));
						}
						if (userJson.has("starttimeto")) {
							activities.setStarttimeto(userJson
									.getString("starttimeto"));
						}
						if (userJson.has("typeid")) {
							activities.setTypeid(userJson.getString("typeid"));
						}
						if (userJson.has("author")) {
							activities.setAuthor(userJson.getString("author"));
						}

						if (userJson.has("dateline")) {
							activities.setDateline(userJson.getString("dateline"));
						}
						if (userJson.has("lastpost")) {
							activities.setLastpost(userJson.getString("lastpost"));
						}
						if (userJson.has("url")) {
							activities.setUrl(userJson.getString("url"));
						}
						if (userJson.has("subject")) {
							activities.setSubject(userJson.getString("subject"));
						}
						// Set only after all fields are read, so an element that throws midway is
						// never added.
						activities.setCode(code);
					}
					else {
						activities.setErrorMsg(jsonObject.getString("msg"));
					}
					// Logs the top-level "data" field for each element; optString does not throw
					// if it is absent.
					Log.i("TAG====TAG====", jsonObject.optString("data"));
					list.add(activities);
				}
			}
			else {
				JointActivities activities = new JointActivities();
				activities.setCode(code);
				// Requires "msg" on error replies; without it the JSON error record is returned
				// instead.
				activities.setErrorMsg(jsonObject.getString("msg"));
				list.add(activities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Appended after any activities parsed before the exception.
			JointActivities activities = new JointActivities();
			activities.setCode(Global.JSON_STRING_ERROR);
			list.add(activities);
		}
		return list;
		
	}

}
