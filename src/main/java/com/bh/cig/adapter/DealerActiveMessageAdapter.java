/*
 * Backs a dealer's activity-message list using the same row layout as the general activity list.
 * It starts empty, grows through addList and is emptied by clear, and both redraw. Rows are reused
 * through a holder kept as the view tag. The time text is formatted here from the dateline rather
 * than through a shared helper.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Activities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DealerActiveMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created along with the field and never reassigned, so addList and clear always work on the
	 * same list.
	 */
	private ArrayList<Activities> itemList=new ArrayList<Activities>();
	private LayoutInflater inflater;
	
	public DealerActiveMessageAdapter(Context context) {
		super();
		this.context = context;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Activities getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * add list
	 * 
	 * @param itemList
	 */
	public void addList( ArrayList<Activities> itemList) {
		this.itemList.addAll(itemList);

		notifyDataSetChanged();
	}
	
	/**
	 * clear
	 */
	public void clear() {
		if (null != this.itemList) {
			this.itemList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler	;
		Activities activeMessage=itemList.get(position);
		if(null==convertView){
			holdler= new ViewHoldler();
			convertView=inflater.inflate( R.layout.activemessage_item, null);
			
			
			holdler.activeTitle=(TextView) convertView.findViewById(R.id.activitemessage_item_title);
			holdler.activeTime=(TextView) convertView.findViewById(R.id.activitemessage_item_time);
			holdler.activeContent=(TextView) convertView.findViewById(R.id.activitemessage_item_content);
			convertView.setTag(holdler);
		}else{
			
			holdler=(ViewHoldler) convertView.getTag();
		}
		
		holdler.activeTitle.setText(activeMessage.getSubject());
		// The dateline is read as whole seconds and multiplied by 1000 to get milliseconds, so
		// "90" becomes 90000 ms. Text that isn't a plain integer makes parseLong throw
		// NumberFormatException.
		Long cTime=Long.parseLong((activeMessage.getDateline()).toString());
		 java.util.Date date = new Date();
		 date.setTime(cTime  *1000); 
	     Date date1 = new Date(cTime *1000);
	     // Formatted in the device's default time zone and locale as year-month-day
	     // hours:minutes:seconds on a 24-hour clock.
	     String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1);
		holdler.activeTime.setText(ctime);
		holdler.activeContent.setText(activeMessage.getAuthor());
		
		return convertView;
	}

	private class ViewHoldler{
		TextView activeTitle,activeTime,activeContent;
	}
	
}
