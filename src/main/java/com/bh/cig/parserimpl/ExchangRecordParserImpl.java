/*
 * Reads a JSON reply into ExchangeRecord items, each holding the imgurl, id, name, credit and
 * createtime strings from one "msg" array element, plus the reply code. parseDataArray returns one
 * item per element on Global.POST_SUCCESS_CODE and one item with the code and the "msg" text for
 * any other code. On a JSON error it returns one item coded Global.JSON_STRING_ERROR. parseData
 * returns a new empty record and parseData2List returns null.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.ExchangeRecord;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangRecordParserImpl implements NetParse<ExchangeRecord> {

	@Override
	public ExchangeRecord parseData(String json) {
		ExchangeRecord exchangeRecord = new ExchangeRecord();
		return exchangeRecord;
	}

    public ArrayList<ExchangeRecord> parseDataArray(String json) {
        ArrayList<ExchangeRecord> list = new ArrayList<ExchangeRecord>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // An absent "code" leaves this default to decide the branch.
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for(int i=0;i<jsonArray.length();i++){
            		ExchangeRecord exchangeRecord = new ExchangeRecord();
                    	JSONObject userJson = jsonArray.getJSONObject(i);
                    	// All keys are optional, and absent ones leave the record's default value.
                    	if(userJson.has("imgurl")){
                    		exchangeRecord.setImgurl(userJson.getString("imgurl"));
                    	}
                    	if(userJson.has("id")){
                    		exchangeRecord.setId(userJson.getString("id"));
                    	}
                    	if(userJson.has("name")){
                    		exchangeRecord.setName(userJson.getString("name"));
                    	}
                    	if(userJson.has("credit")){
                    		exchangeRecord.setCredit(userJson.getString("credit"));
                    	}
                    	if(userJson.has("createtime")){
                    		exchangeRecord.setCreatetime(userJson.getString("createtime"));
                    	}
                    
                   // The code is set after the fields, so every record in a successful list
                   // carries it.
                   exchangeRecord.setCode(code);
                   list.add(exchangeRecord);
            	}
                return list;
            }else{
                ExchangeRecord exchangeRecord = new ExchangeRecord();
               
               	exchangeRecord.setCode(code);
               	// A missing "msg" throws here, so only the catch's record is returned.
               	exchangeRecord.setErrorMsg(jsonObj.getString("msg"));
            	list.add(exchangeRecord);
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Items parsed before a failure remain ahead of this one.
            ExchangeRecord exchangeRecord = new ExchangeRecord();
           	exchangeRecord.setCode(Global.JSON_STRING_ERROR);
        	list.add(exchangeRecord);
        }
        
        return list;
    }

	@Override
	public List<ExchangeRecord> parseData2List(String json) {
		return null;
	}
    
}
