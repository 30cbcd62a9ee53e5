/*
 * Lists joint-activity messages, showing each item's subject as the title, its dateline formatted
 * through App.getDate as the time, and its author in the content view. The adapter owns its
 * ArrayList from construction, so addList copies items in and clear empties only this adapter's
 * data. Both of them call notifyDataSetChanged so the list reads the count and rows again.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.App;
import com.bh.cig.R;
import com.bh.cig.entity.JointActivities;

import java.util.ArrayList;

public class JointActiveMessageAdapter extends BaseAdapter {
	
	private ArrayList<JointActivities> itemList = new ArrayList<JointActivities>();
	private Context context;
	private LayoutInflater inflater;

    public JointActiveMessageAdapter(Context context){
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public JointActivities getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change after clear or addList.
		return position;
	}

	/**
	 * Adds to the end, so repeated calls grow the list; call clear first to replace its contents.
	 */
	public void addList(ArrayList<JointActivities> list){
		itemList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear(){
		itemList.clear();
		notifyDataSetChanged();
	}
	
    @Override    
    public View getView(int position, View convertView, ViewGroup parent) {    
    	JointActivities activeMessage = itemList.get(position);
        ViewHoldler holdler;
        if(convertView==null) {    
            holdler=new ViewHoldler();    
            convertView = inflater.inflate(R.layout.activemessage_item,null);
            holdler.activeTitle = (TextView) convertView.findViewById(R.id.activitemessage_item_title);
            holdler.activeTime = (TextView) convertView.findViewById(R.id.activitemessage_item_time);
            holdler.activeContent = (TextView) convertView.findViewById(R.id.activitemessage_item_content);
            convertView.setTag(holdler);
        } else{    
            holdler=(ViewHoldler)convertView.getTag();    
        }    
        holdler.activeTitle.setText(activeMessage.getSubject());
        holdler.activeTime.setText(App.getDate(activeMessage.getDateline()));
        // The content view shows the author, not a body text.
        holdler.activeContent.setText(activeMessage.getAuthor());
        return convertView;    
    }  
  
    private class ViewHoldler {    
    	TextView activeTitle;
    	TextView activeTime;
    	TextView activeContent;
    }
    
}
