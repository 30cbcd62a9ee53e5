/*
 * Turns a JSON reply into a list of MyMessage objects through parseData2List, and every outcome
 * yields a list, so callers read the result from each element's code. A success code gives one
 * element per entry of the "msg" array. Any other code gives one element holding the server's
 * error text. A JSON failure appends an element coded JSON_STRING_ERROR.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.MyMessage;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParserImpl implements NetParse<MyMessage> {

	@Override
	public MyMessage parseData(String content) {
		return null;
	}

	@Override
	public ArrayList<MyMessage> parseData2List(String content) {
		ArrayList<MyMessage> listMessage = new ArrayList<MyMessage>();
		try{
			JSONObject jsonObject = new JSONObject(content);
			// Without a "code" key, this default is the value compared with POST_SUCCESS_CODE
			// below.
			int code = Global.JSON_NO_ERROR_CODE;
			if(jsonObject.has("code")){
				code=jsonObject.getInt("code");
			}
			if(code == Global.POST_SUCCESS_CODE){
				JSONArray msgs = jsonObject.getJSONArray("msg");
				for(int i=0; i<msgs.length(); i++){
					MyMessage message = new MyMessage();
					JSONObject msg = msgs.getJSONObject(i);
					if(msg.has("id")){
						message.setId(msg.getInt("id"));
					}
					if(msg.has("message")){
						message.setContent(msg.getString("message"));
					}
					if(msg.has("time")){
						message.setTime(msg.getString("time"));
					}
					if(msg.has("subject")){
						message.setTitle(msg.getString("subject"));
					}
					message.setCode(code);	
					listMessage.add(message);
				}}else{
					MyMessage message = new MyMessage();
					message.setCode(code);
					message.setErrorMsg(jsonObject.getString("msg"));
					listMessage.add(message);
				}
		} catch (JSONException jsone){
			jsone.printStackTrace();
			MyMessage message = new MyMessage();
			message.setCode(Global.JSON_STRING_ERROR);
			listMessage.add(message);
		}
		return listMessage;
	}

}
