/*
 * Reads the id and msg strings from each element of a JSON reply's "msg" array into TimeStep
 * objects via parseDataArray; parseData just returns an empty TimeStep. The result is all or
 * nothing: a non-success code or any JSON failure returns an empty list, with no element recording
 * why.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.TimeStep;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSetpParserImpl implements NetParse<TimeStep> {

	@Override
	public TimeStep parseData(String content) {
		
		TimeStep timeStep = new TimeStep();
		
		return timeStep;
	}

	@Override
	public List<TimeStep> parseData2List(String content) {
		return null;
	}
	
	public List<TimeStep> parseDataArray(String content) {
		List<TimeStep> timeSteps = new ArrayList<TimeStep>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {

				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				JSONArray jsonArray = jsonObject.getJSONArray("msg");

				for (int i = 0; i < jsonArray.length(); i++) {

					TimeStep timeStep = new TimeStep();
					JSONObject data = jsonArray.getJSONObject(i);
					// Both keys are required; a missing one throws, and the catch then discards
					// every step already read.
					String id = data.getString("id");
					String name = data.getString("msg");
					timeStep.setId(id);
					timeStep.setMsg(name);
					timeSteps.add(timeStep);
				}
		
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			timeSteps.clear();
		}
		return timeSteps;
	}

}
