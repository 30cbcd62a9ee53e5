/*
 * Reads a JSON reply into Attachment items, each holding the num, name and price strings of one
 * "msg" array element. parseDataArray branches on "code": the success code yields one item per
 * element, any other code yields one item with the code and the "msg" text, and a JSON error
 * yields one item coded Global.JSON_STRING_ERROR. parseData returns a new empty Attachment and
 * parseData2List returns null.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.entity.Attachment;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentParserImpl implements NetParse<Attachment> {

	@Override
	public Attachment parseData(String json) {
		Attachment attachment = new Attachment();
		return attachment;
	}

    public List<Attachment> parseDataArray(String json) {
        List<Attachment> list = new ArrayList<Attachment>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // An absent "code" leaves this default in place.
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            if(code==Global.POST_SUCCESS_CODE){
            	JSONArray jsonArray = jsonObj.getJSONArray("msg");
            	for (int i = 0; i < jsonArray.length(); i++) {
            		
            		Attachment attachment = new Attachment();
            		if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
            			JSONObject userJson = jsonArray.getJSONObject(i);
            			
            			// Keys are optional, and a missing key leaves that field at the entity
            			// default.
            			if(userJson.has("num")){
            				attachment.setNum(userJson.getString("num"));
            			}
            			if(userJson.has("name")){
            				attachment.setName(userJson.getString("name"));
            			}
            			if(userJson.has("price")){
            				attachment.setPrice(userJson.getString("price"));
            			}
            		}else{
            			attachment.setErrorMsg(jsonObj.getString("msg"));
            		}
            		// The code is set after the fields, so every item added from the loop carries
            		// the reply code.
            		attachment.setCode(code);
            		list.add(attachment);
            	}
            	return list;
            }else{
            	Attachment attachment = new Attachment();
            	attachment.setCode(code);
            	attachment.setErrorMsg(jsonObj.getString("msg"));
            	list.add(attachment);
            	return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Items parsed before the failure remain ahead of this error item.
            Attachment attachment = new Attachment();
            attachment.setCode(Global.JSON_STRING_ERROR);
            list.add(attachment);
        }
        
        return list;
    }

	@Override
	public List<Attachment> parseData2List(String json) {
		return null;
	}
    
}
