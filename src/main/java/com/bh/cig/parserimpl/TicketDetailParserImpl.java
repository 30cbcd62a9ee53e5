/*
 * Builds TicketDetail records from a JSON reply, with parseDataArray doing the parsing. With a
 * success code, each element of the "msg" array yields a record holding the reply code and
 * whichever of its six string fields are present. Any other code yields one record with that code
 * and the error text from "msg". parseData ignores its input and returns a fresh, empty
 * TicketDetail.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.bean.TicketDetail;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailParserImpl implements NetParse<TicketDetail> {

	@Override
	public TicketDetail parseData(String content) {
		
		TicketDetail ticketDetail = new TicketDetail();
			
		return ticketDetail;
	}

	public ArrayList<TicketDetail> parseDataArray(String content) {
		ArrayList<TicketDetail> list = new ArrayList<TicketDetail>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {

				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {

					TicketDetail ticketDetail = new TicketDetail();
					JSONObject userJson = jsonArray.getJSONObject(i);
					// Each of these keys is optional, and a record with none of them still carries
					// the code.
					if(userJson.has("dotime")){
						ticketDetail.setDotime(userJson.getString("dotime"));
					}
					if(userJson.has("doress")){
						ticketDetail.setDoress(userJson.getString("doress"));
					}
					if(userJson.has("doactivities")){
						ticketDetail.setDoactivities(userJson.getString("doactivities"));
					}
					if(userJson.has("dostatus")){
						ticketDetail.setDostatus(userJson.getString("dostatus"));
					}
					if(userJson.has("score")){
						ticketDetail.setScore(userJson.getString("score"));
					}
					if(userJson.has("numid")){
						ticketDetail.setNumid(userJson.getString("numid"));
					}
					
					ticketDetail.setCode(code);
					list.add(ticketDetail);
				}
			} else {
				TicketDetail ticketDetail = new TicketDetail();
				ticketDetail.setCode(code);
				ticketDetail.setErrorMsg(jsonObject.getString("msg"));
				list.add(ticketDetail);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			TicketDetail ticketDetail = new TicketDetail();
			ticketDetail.setCode(Global.JSON_STRING_ERROR);
			list.add(ticketDetail);

		}
		return list;
	}

	@Override
	public List<TicketDetail> parseData2List(String content) {
		return null;
	}
}
