/*
 * Parses a JSON reply into ExerciseEntry records, one per element of the "msg" array when "code"
 * equals the success code. Only parseDataArray reads its input. A non-success code gives one
 * record holding just that code. Malformed JSON gives a record coded Global.JSON_STRING_ERROR,
 * appended after any records already built.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.ExerciseEntry;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseParserImpl implements NetParse<ExerciseEntry> {

	@Override
	public ExerciseEntry parseData(String t) {

		return null;
	}

	@Override
	public List<ExerciseEntry> parseData2List(String data) {
		return null;
	}

	public ArrayList<ExerciseEntry> parseDataArray(String t) {
		ArrayList<ExerciseEntry> list = new ArrayList<ExerciseEntry>();
		try {
			JSONObject jsonObject = new JSONObject(t);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {
				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {
					ExerciseEntry exerciseEntry = new ExerciseEntry();
					// The code is set before the fields, so every entry in a successful list
					// carries it.
					exerciseEntry.setCode(code);

					if (code == Global.POST_SUCCESS_CODE) {
						JSONObject userJson = jsonArray.getJSONObject(i);
						if (userJson.has("id")) {
							exerciseEntry.setId(userJson.getString("id"));

						}
						if (userJson.has("title")) {
							// The JSON key "title" fills the exercise title property.
							exerciseEntry
									.setExerciseTitle((userJson.getString("title")));
						}

						if (userJson.has("pushtime")) {
							exerciseEntry.setPushtime(userJson
									.getString("pushtime"));
						}
					} else {
						exerciseEntry.setErrorMsg(jsonObject.getString("msg"));
					}
					// Logs the top-level "data" field once per element; optString does not throw
					// when that key is absent.
					Log.i("TAG====TAG====", jsonObject.optString("data"));
					list.add(exerciseEntry);
					// 解析成功
				}
			} else {
				// This error record gets no error message, only the code.
				ExerciseEntry exerciseEntry = new ExerciseEntry();
				exerciseEntry.setCode(code);
				list.add(exerciseEntry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Appended after any entries parsed before the exception.
			ExerciseEntry exerciseEntry = new ExerciseEntry();
			exerciseEntry.setCode(Global.JSON_STRING_ERROR);
			list.add(exerciseEntry);
		}
		return list;

	}

}
