/*
 * Reads the "msg" array of a JSON reply into ProvinceAndCity records via parseDataArray. Each
 * record's public id, name and weburl fields are filled from the element's keys of the same names
 * when they are present. Unlike the other parsers here, it ignores any "code" value.
 */
package com.bh.cig.parserimpl;

import com.bh.cig.databasevo.ProvinceAndCity;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceParserImpl implements NetParse<ProvinceAndCity> {
	@Override
	public ProvinceAndCity parseData(String content) {
		return null;
	}
	
	public ArrayList<ProvinceAndCity> parseDataArray(String content){
		ArrayList<ProvinceAndCity> provinceAndCities = new ArrayList<ProvinceAndCity>();
		try{
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jsonArray;
			if(jsonObject.has("msg")){
				jsonArray=jsonObject.getJSONArray("msg");
			}else{
				// A reply without "msg" yields an empty list rather than an error marker.
				return provinceAndCities;
			}
			for(int i=0;i<jsonArray.length();i++){
				JSONObject objectNew=jsonArray.getJSONObject(i);
				ProvinceAndCity provinceAndCity=new ProvinceAndCity();
				if(objectNew.has("id")){
					provinceAndCity.id = objectNew.getInt("id");
				}
				if(objectNew.has("name")){
					provinceAndCity.name = objectNew.getString("name");
				}
				if(objectNew.has("weburl")){
					provinceAndCity.weburl = objectNew.getString("weburl");
				}
				provinceAndCities.add(provinceAndCity);
			}
		} catch (JSONException jsone){
			jsone.printStackTrace();
		}
		return provinceAndCities;
	}

	@Override
	public List<ProvinceAndCity> parseData2List(String content) {
		return null;
	}
}
