/*
 * Turns a JSON response whose "code" and "msg" fields describe win records into a list of
 * WinRecord objects. Every record gets a code: on success there is one record per element of the
 * "msg" array. On a non-success code there is a single record carrying the server's message, and
 * on any exception there is a single record carrying JSON_STRING_ERROR. The two NetParse methods
 * are not used for real parsing: one returns an empty record and the other returns null.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.WinRecord;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;
import com.bh.framework.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinRecordParserImpl implements NetParse<WinRecord> {

	@Override
	public WinRecord parseData(String str) {
		WinRecord winer = new WinRecord();
		return winer;
	}

	@Override
	public List<WinRecord> parseData2List(String str) {
		return null;
	}

	public ArrayList<WinRecord> parseDataArray(String jp) {
		ArrayList<WinRecord> result = new ArrayList<WinRecord>();
		try {
			JSONObject jb = new JSONObject(jp);
			// A response without "code" keeps JSON_NO_ERROR_CODE, which differs from
			// POST_SUCCESS_CODE, so it takes the error branch below.
			int code = Global.JSON_NO_ERROR_CODE;
			if (jb.has("code"))
			{
				code = jb.getInt("code");
			}
			if(code==Global.POST_SUCCESS_CODE){
				WinRecord winer = null;
				JSONObject user;
				JSONArray invitelistarray = jb.getJSONArray("msg");
				Log.e("jsonArray.length()=" + invitelistarray.length());
				// An empty "msg" array yields an empty list, not an error record.
				for (int i = 0; i < invitelistarray.length(); i++) {
					winer = new WinRecord();
					user = invitelistarray.getJSONObject(i);
					if(user.has("imgurl"))
					{
						winer.setImgurl(user.getString("imgurl"));
					}
					if(user.has("name"))
					{
						winer.setName(user.getString("name"));
					}
					if(user.has("activename"))
					{
						winer.setActivename(user.getString("activename"));
					}
					if(user.has("createtime"))
					{
						winer.setCreatetime(user.getString("createtime"));
					}
					// Each item carries the response code so callers can test success per record.
					winer.setCode(code);
					result.add(winer);
				}
			}else{
				WinRecord winer = new WinRecord();
				winer.setCode(code);
				winer.setErrorMsg(jb.getString("msg"));
				result.add(winer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			WinRecord winer = new WinRecord();
			winer.setCode(Global.JSON_STRING_ERROR);
			winer.setErrorMsg("没有获取到数据");
			result.add(winer);
		}
		return result;
	}


}
