/*
 * Parses a JSON reply into one Computation. The "code" field is stored first. On
 * Global.POST_SUCCESS_CODE, the "msg" object may supply a "cinfonewarr" array of line items, a
 * "totalprice" array of totals and a "mileage" string, each read only when its key exists. Other
 * codes store the "msg" text as the error message, and a JSONException replaces the code with
 * Global.JSON_STRING_ERROR. Nested entries are created through the enclosing computation instance
 * because CinFoneWarr and TotalPrice are inner classes.
 */
package com.bh.cig.parserimpl;

import android.util.Log;

import com.bh.cig.entity.Computation;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComputationParserImpl implements NetParse<Computation> {

	@Override
	public Computation parseData(String json) {
		Computation computation = new Computation();
		try {
            JSONObject jsonObj = new JSONObject(json);
            int code = Global.JSON_NO_ERROR_CODE;
            if(jsonObj.has("code")){
            	code = jsonObj.getInt("code");
            }
            // This is set before any nested parsing. A later exception overwrites it in the catch,
            // while fields already filled stay on the object.
            computation.setCode(code);
            if(code==Global.POST_SUCCESS_CODE){ //如果返回正常
            	
            	// A success reply without "msg" returns with only the code set.
            	if(jsonObj.has("msg")){
            		JSONObject userJson = jsonObj.getJSONObject("msg");
            		if(userJson.has("cinfonewarr")){
            			JSONArray cinArray = userJson.getJSONArray("cinfonewarr");
            			// A list is set only when the key exists; otherwise the field keeps its
            			// default.
            			List<Computation.CinFoneWarr> cinList = new ArrayList<Computation.CinFoneWarr>();
            			for (int i = 0; i < cinArray.length(); i++) {
            				Computation.CinFoneWarr cin = computation.new CinFoneWarr();
            				JSONObject cinObj = cinArray.getJSONObject(i);
            				if(cinObj.has("mname")){
            					cin.setName(cinObj.getString("mname"));
            				}
            				if(cinObj.has("aprice")){
            					cin.setAprice(cinObj.getString("aprice"));
            				}
            				if(cinObj.has("shopprice")){
            					cin.setShopPrice(cinObj.getString("shopprice"));
            				}
            				if(cinObj.has("instr")){
            					cin.setInstr(cinObj.getString("instr"));
            				}
            				cinList.add(cin);
            			}
            			computation.setCinFoneWarrs(cinList);
            		}
            		
            		if(userJson.has("totalprice")){
            			// Each "totalprice" element gives an optional price and instr string.
            			JSONArray totArray = userJson.getJSONArray("totalprice");
            			List<Computation.TotalPrice> cinList = new ArrayList<Computation.TotalPrice>();
            			for (int i = 0; i < totArray.length(); i++) {
            				Computation.TotalPrice cin = computation.new TotalPrice();
            				JSONObject totObj = totArray.getJSONObject(i);
            				if(totObj.has("price")){
            					cin.setPrice(totObj.getString("price"));
            				}
            				if(totObj.has("instr")){
            					cin.setInstr(totObj.getString("instr"));
            				}
            				cinList.add(cin);
            			}
            			computation.setTotalPrices(cinList);
            		}
            		
            		if(userJson.has("mileage")){
            			computation.setMileage(userJson.getString("mileage"));
            		}
            	}
	                
            }else{
            	// getString throws when "msg" is missing, which leads to the JSON_STRING_ERROR
            	// code.
            	computation.setErrorMsg(jsonObj.getString("msg"));
            }
            Log.i("TAG====TAG====", jsonObj.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
           	computation.setCode(Global.JSON_STRING_ERROR);
        }
		
		return computation;
	}

    @Override
    public List<Computation> parseData2List(String json) {
        return null;
    }
    
}
