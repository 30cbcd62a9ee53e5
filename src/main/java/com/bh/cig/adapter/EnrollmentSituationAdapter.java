/*
 * Lists enrolled members under headings for approved and not-yet-reviewed groups. Each Member
 * carries its own details plus the count and flag for the heading above it. showTitle decides
 * whether the heading appears, and a count of zero or less hides the member block. getView reuses
 * rows through a holder in the view tag. dowloadPic fetches avatars through AsyncImageLoader,
 * guarded by a URL tag check.
 */
package com.bh.cig.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bh.cig.R;
import com.bh.cig.entity.Member;
import com.bh.framework.network.AsyncImageLoader;

import java.util.List;

public class EnrollmentSituationAdapter extends BaseAdapter {

	private Context context;
	private List<Member> itemList;
	private LayoutInflater inflater;

	/**
	 * The list is held as given and must not be null, since getCount reads its size.
	 */
	public EnrollmentSituationAdapter(Context context,
			List<Member> itemList) {
		super();
		this.itemList = itemList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler;
		Member member = itemList.get(position);
		if (null == convertView) {
			holdler = new ViewHoldler();
			convertView = inflater.inflate(
					R.layout.enrollment_situation_item, null);

			holdler.personName = (TextView) convertView
					.findViewById(R.id.enrollment_item_name);
			holdler.title = (TextView) convertView
					.findViewById(R.id.enrollment_item_title);
			holdler.addTime = (TextView) convertView
					.findViewById(R.id.enrollment_item_time);
			holdler.addContent = (TextView) convertView
					.findViewById(R.id.enrollment_item_content);
			holdler.giftImg = (ImageView) convertView
					.findViewById(R.id.enrollment_item_img);
			holdler.layoutItem = (RelativeLayout) convertView
					.findViewById(R.id.layout_item);

			convertView.setTag(holdler);
		} else {

			holdler = (ViewHoldler) convertView.getTag();
		}

		// passType 1 picks the approved heading, and any other value picks the not-yet-reviewed
		// one, each with the count in brackets; for example, count "3" shows 3 inside the
		// brackets.
		if (member.getPassType() == 1) {
			holdler.title.setText("已通过(" + member.getCount() + ")人");
		} else {
			holdler.title.setText("暂未审核(" + member.getCount() + ")人");
		}

		if (member.isShowTitle()){
			holdler.title.setVisibility(View.VISIBLE);
		}else{
			holdler.title.setVisibility(View.GONE);
		}
		
		// 当报名身单的个数为0时候，隐藏所有的item
		if(Integer.parseInt(member.getCount()) <= 0){
			// Only the member block is hidden, because the heading was set above; an empty group
			// can therefore still show its heading with a count of 0. count must be integer text,
			// or parseInt throws NumberFormatException.
			holdler.layoutItem.setVisibility(View.GONE);
		}else
		{
			// 复用的item可能已被隐藏
			holdler.layoutItem.setVisibility(View.VISIBLE);
			holdler.personName.setText(member.getUsername());
			holdler.addTime.setText(member.getDateline());
			holdler.addContent.setText(member.getMessage());
			// 下载头像
			dowloadPic(member.getImgurl(), holdler.giftImg);
		}

		return convertView;
	}

	private class ViewHoldler {
		TextView personName, title, addTime, addContent;
		RelativeLayout layoutItem;
		ImageView giftImg;
	}

	/**
	 * Loads only when imgUrl is non-null and an http URL; otherwise the view is left as it was.
	 * The tag records the requested URL, so the callback draws only if the view still wants that
	 * image. A bitmap returned at once is drawn directly.
	 */
	public static void dowloadPic(String imgUrl, final ImageView imageView) {
		if (imgUrl != null && URLUtil.isHttpUrl(imgUrl)) {
			// 下载图片
			imageView.setTag(imgUrl);
			Bitmap bitmap = AsyncImageLoader.loadDrawable(imgUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imgUrl) {
							String url = (String) imageView.getTag();
							if (url.equals(imgUrl)) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}
