/*
 * Builds NoteBook entries from a JSON reply whose "msg" is an object keyed by arbitrary names,
 * each value an array of name, URL and size. parseDataArray does the parsing and asks
 * getResIdByName for a drawable matching each name. The Context given at construction is held for
 * the parse. Each entry carries the reply code, and a JSON failure recodes the entries already
 * built as JSON_STRING_ERROR.
 */
package com.bh.cig.parserimpl;

import android.content.Context;

import com.bh.cig.R;
import com.bh.cig.entity.NoteBook;
import com.bh.cig.utils.Global;
import com.bh.framework.parser.NetParse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookParserImpl implements NetParse<NoteBook> {

    private Context context;
    public NoteBookParserImpl(Context context){
        this.context = context;
    }

    @Override
    public NoteBook parseData(String content) {
        return null;
    }
    
    public List<NoteBook> parseDataArray(String content,List<NoteBook> noteBooks){
    	List<NoteBook> list = new ArrayList<NoteBook>();
    	try{
    		JSONObject jsonObject = new JSONObject(content);
    		int code = Global.JSON_NO_ERROR_CODE;
    		if(jsonObject.has("code")){
    			code=jsonObject.getInt("code");
    		}
            if(code == Global.POST_SUCCESS_CODE){
                JSONObject msg=jsonObject.getJSONObject("msg");
                Iterator<String> it = msg.keys();
                context.getResources();
                context.getPackageName();
                while(it.hasNext()){
                    // Each key's value must be a JSON array, or getJSONArray throws and control
                    // jumps to the catch block below.
                    String oneKay = it.next();
                    JSONArray array = msg.getJSONArray(oneKay);
                    NoteBook noteBook=new NoteBook();
                    noteBook.setCode(code);
                    // An array shorter than three items still adds a NoteBook, carrying only the
                    // code, with name, URL, size and image left unset.
                    if(array.length()>=3){
                        noteBook.setName(array.getString(0));
                        noteBook.setUrl(array.getString(1));
                        noteBook.setOldUrl(array.getString(1));
                        noteBook.setBookSize(array.getDouble(2));
                        // For ["mazda6", "a.pdf", 2.5] this sets name mazda6, url and oldUrl
                        // a.pdf, size 2.5 and image car_02.
                        noteBook.setImageId(getResIdByName(array.getString(0)));
                    }
                    list.add(noteBook);
                }
                
            }else{
            	for(int i=0;i<list.size();i++){
            		NoteBook noteBook=list.get(i);
            		noteBook.setCode(code);
            		list.set(i, noteBook);
            	}
            }
        } catch (JSONException jsone){
    		jsone.printStackTrace();
    		// On a failure partway through, NoteBooks already added stay in the list but have
    		// their code switched to JSON_STRING_ERROR.
    		for(int i=0;i<list.size();i++){
        		NoteBook noteBook=list.get(i);
        		noteBook.setCode(Global.JSON_STRING_ERROR);
        		list.set(i, noteBook);
        	}
    	}
    	return list;
    	
    }

    /**
     * Compares the exact, case-sensitive name against a fixed set of model names, and any other
     * name, including null, falls back to ic_launcher.
     */
    private int getResIdByName(String name){
        if("cx7".equals(name)){
            return R.drawable.car_01;
        }
        if("mazda6".equals(name)){
            return R.drawable.car_02;
        }
        if("mazda5".equals(name)){
            return R.drawable.car_03;
        }
        if("mx-5".equals(name)){
            return R.drawable.car_04;
        }
        if("rx-8".equals(name)){
            return R.drawable.car_05;
        }
        if("睿翼".equals(name)){
            return R.drawable.car_06;
        }
        if("mazda8".equals(name)){
            return R.drawable.car_07;
        }
        return R.drawable.ic_launcher;
    }

	@Override
	public List<NoteBook> parseData2List(String content) {
		
		return null;
	}
	
	

}
