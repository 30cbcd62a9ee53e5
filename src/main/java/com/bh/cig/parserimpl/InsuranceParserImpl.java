/*
 * Fills an InsuranceList container from a JSON reply: the "code" field is stored on the container,
 * and on the success code each object in the "msg" array becomes one Insurance added to it. A
 * non-success code returns an empty container with only the code and no error text. On a JSON
 * error the code is overwritten with Global.JSON_STRING_ERROR, while entries added before the
 * failure stay in the container.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.Insurance;
import com.bh.cig.entity.InsuranceList;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceParserImpl implements NetParse<InsuranceList>{

	@Override
	public InsuranceList parseData(String t) {
		
		InsuranceList insuranceList = new InsuranceList();
		try {
			JSONObject jsonData = new JSONObject(t);			
			int code=Global.JSON_NO_ERROR_CODE;	
			if (jsonData.has("code")) {
				code = jsonData.getInt("code");
			}
			// Set before branching, so every outcome except a JSON error reports the server code.
			insuranceList.setCode(code);	
			if (code == Global.POST_SUCCESS_CODE) {			
				JSONArray dataJson=jsonData.getJSONArray("msg");
				for (int i = 0; i < dataJson.length(); i++) {
					Insurance insurance = new Insurance();		
					// A non-object element makes this cast throw ClassCastException, which the
					// JSONException handler below does not catch.
					JSONObject obj=(JSONObject) dataJson.get(i);
					if(obj.has("DealerName")){
						insurance.setDealerName(obj.getString("DealerName"));
					}
					if(obj.has("CarInsuranceTime")){
						insurance.setCarInsuranceTime(obj.getString("CarInsuranceTime"));
					}
					if(obj.has("CarInsuranceMaturityTime")){
						insurance.setCarInsuranceMaturityTime(obj.getString("CarInsuranceMaturityTime"));
					}
					if(obj.has("CarInsuranceCompany")){
						insurance.setCarInsuranceCompany(obj.getString("CarInsuranceCompany"));
					}
					if(obj.has("CarInsuranceEndTime")){
						// CarInsuranceEndTime is read as an int; every other field is read as a
						// string.
						insurance.setCarInsuranceEndTime(obj.getInt("CarInsuranceEndTime"));
					}
					if(obj.has("CarInsuranceAtt")){
						insurance.setCarInsuranceAtt(obj.getString("CarInsuranceAtt"));
					}
					insuranceList.add(insurance);  
				
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Replaces the server code recorded earlier.
			insuranceList.setCode(Global.JSON_STRING_ERROR);
		}
		return insuranceList;
	}

	@Override
	public List<InsuranceList> parseData2List(String data) {
		
		return null;
	}



}
