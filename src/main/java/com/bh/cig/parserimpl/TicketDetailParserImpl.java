package com.bh.cig.parserimpl;

import com.bh.cig.bean.TicketDetail;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a list of ticket details from the "msg" array.
 */
public class TicketDetailParserImpl implements NetParse<TicketDetail> {

	@Override
	public TicketDetail parseData(String content) {
		
		TicketDetail attachment = new TicketDetail();
			
		return attachment;
	}

	public ArrayList<TicketDetail> parseDataArray(String content) {
		ArrayList<TicketDetail> strings = new ArrayList<TicketDetail>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			int code = -10000;
			if (jsonObject.has("code")) {

				code = jsonObject.getInt("code");
			}
			if (code == 1000) {
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {

					TicketDetail attachment = new TicketDetail();
					// Every field is optional and stored as a string, including score and numid.
					JSONObject userJson = jsonArray.getJSONObject(i);
					if(userJson.has("dotime")){
						attachment.setDotime(userJson.getString("dotime"));
					}
					if(userJson.has("doress")){
						attachment.setDoress(userJson.getString("doress"));
					}
					if(userJson.has("doactivities")){
						attachment.setDoactivities(userJson.getString("doactivities"));
					}
					if(userJson.has("dostatus")){
						attachment.setDostatus(userJson.getString("dostatus"));
					}
					if(userJson.has("score")){
						attachment.setScore(userJson.getString("score"));
					}
					if(userJson.has("numid")){
						attachment.setNumid(userJson.getString("numid"));
					}
					
					// Each item carries the response code, so callers can check any element of the
					// list.
					attachment.setCode(code);
					strings.add(attachment);
				}
			} else {
				TicketDetail attachment = new TicketDetail();
				attachment.setCode(code);
				// If "msg" is not a string, the catch replaces this with a -10001 item.
				attachment.setErrorMsg(jsonObject.getString("msg"));
				strings.add(attachment);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			// Tickets parsed before the error stay in the list ahead of this marker.
			TicketDetail attachment = new TicketDetail();
			attachment.setCode(Global.JSON_STRING_ERROR);
			strings.add(attachment);

		}
		return strings;
	}

	@Override
	public List<TicketDetail> parseData2List(String content) {
		return null;
	}
}
