/*
 * Adapter for friend rows: getView fills the name, the mood text and the picture, and gives the
 * row's button a click that reports the row's position to the OnSendMessageListener set through
 * setOnSendMessageListener.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bh.cig.App;
import com.bh.cig.R;
import com.bh.cig.entity.Friend;

import java.util.List;

/**
 * Friends with picture, name and mood; each row's button asks the listener to show that friend's
 * messages.
 */
public class FriendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Friend> list;
	private OnSendMessageListener listener;

	public interface OnSendMessageListener {
		void onSendMessage(int position);
	}

	public FriendAdapter(Context context, List<Friend> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setOnSendMessageListener(OnSendMessageListener listener) {
		// Must be set before any row's button is tapped, since the click calls the listener
		// without a null check.
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Friend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_item, null);
		}
		Friend friend = list.get(position);
		((TextView) convertView.findViewById(R.id.friend_name)).setText(friend.getUsername());
		((TextView) convertView.findViewById(R.id.friend_mood)).setText(friend.getMessage());
		// Loading by tagged url keeps a reused row from showing an earlier friend's picture.
		App.dowloadPic(friend.getImgurl(), (ImageView) convertView.findViewById(R.id.friend_defaultImg));
		// A new click listener is set on each bind, so a recycled row reports its current
		// position, not the one it was built for.
		convertView.findViewById(R.id.friend_commitBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendMessage(position);
			}
		});
		return convertView;
	}
}
