/*
 * Builds an IntegralList from a JSON reply: the "code" field goes on the list, and on the success
 * code each object in the "msg" array becomes an Integral added to it. A non-success code returns
 * an empty list with just the code. Malformed JSON sets the code to Global.JSON_STRING_ERROR and
 * keeps any entries already added.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.Integral;
import com.bh.cig.entity.IntegralList;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralParserImpl implements NetParse<IntegralList> {

	@Override
	public IntegralList parseData(String t) {
		
		IntegralList integralList = new IntegralList();
		try {
			JSONObject jsonData = new JSONObject(t);			
			int code=Global.JSON_NO_ERROR_CODE;	
			
			if (jsonData.has("code")) {
				code = jsonData.getInt("code");
			}
			// Recorded first, so a non-success reply still reports the server code.
			integralList.setCode(code);	
			//获取积分列表，每条记录还带有UserMemberType,UserMemberTypeName字段

			if (code == Global.POST_SUCCESS_CODE) {
				JSONArray jsonArray=jsonData.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {
					Integral inte=new Integral();					
					JSONObject obj = jsonArray.getJSONObject(i);			
					if(obj.has("DealerName")){
						// Dealer name, usable points and both member-type fields are assigned
						// straight to public fields as strings.
						inte.dealerName=obj.getString("DealerName");
					}					
					if(obj.has("IntegralEndTime")){
						// IntegralEndTime is read as a long through the setter; a non-numeric
						// value throws and ends the whole parse.
						inte.setEndtime(obj.getLong("IntegralEndTime"));
					}					
					if(obj.has("CanUseIntegral")){
						inte.canUseIntegral=obj.getString("CanUseIntegral");
					}						
					if(obj.has("UserMemberType")){
						inte.userMemberType=obj.getString("UserMemberType");
					}						
					if(obj.has("UserMemberTypeName")){
						inte.userMemberTypeName= obj.getString("UserMemberTypeName");
					}		
					integralList.add(inte);
				}
			} 
		
		} catch (JSONException e) {
			e.printStackTrace();
			// Overwrites the server code recorded above.
			integralList.setCode(Global.JSON_STRING_ERROR);
		}

		return integralList;
	}
	@Override
	public List<IntegralList> parseData2List(String data) {
		
		return null;
	}

}
