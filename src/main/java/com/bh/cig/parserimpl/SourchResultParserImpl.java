/*
 * Parses attachments (name, number and price) from a JSON reply via parseDataArray. The returned
 * list is never empty: every path adds at least one element, whose code tells callers how parsing
 * went.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.AttachmentEntry;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourchResultParserImpl implements NetParse<AttachmentEntry> {
	@Override
	public AttachmentEntry parseData(String content) {
		return null;
	}

	public List<AttachmentEntry> parseDataArray(String content) {
		List<AttachmentEntry> list = new ArrayList<AttachmentEntry>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObject.has("code")) {

				code = jsonObject.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {

					AttachmentEntry attachment = new AttachmentEntry();
					attachment.setCode(code);
					if (code == Global.POST_SUCCESS_CODE) {
						// name, num and price are all required and read as strings; a missing one
						// throws and sends control to the catch block.
						JSONObject userJson = jsonArray.getJSONObject(i);
						attachment.setAttachmentName(userJson.getString("name"));
						attachment.setAttachmentNum(userJson.getString("num"));
						attachment.setAttachmentPrice(userJson.getString("price"));
					} else {
						attachment.setErrorMsg(jsonObject.getString("msg"));
					}

					if (jsonObject.has("data")) {
						Log.i("TAG====TAG====", jsonObject.getString("data"));
					}
					list.add(attachment);
				}
				// An empty "msg" array still yields one element with the success code and no
				// fields, so callers see success with nothing to show.
				if(jsonArray.length()==0){
					AttachmentEntry attachment = new AttachmentEntry();
					attachment.setCode(code);
					list.add(attachment);
				}
			} else {
				// A non-success reply sets only the code here, with no error message.
				AttachmentEntry attachment = new AttachmentEntry();
				attachment.setCode(code);
				list.add(attachment);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			AttachmentEntry attachment = new AttachmentEntry();
			attachment.setCode(Global.JSON_STRING_ERROR);
			list.add(attachment);

		}
		return list;
	}

	@Override
	public List<AttachmentEntry> parseData2List(String content) {
		return null;
	}
}
