/*
 * Shows the user's manuals in two three-column grids: books already downloaded ("mine") and books
 * that can still be downloaded ("store"). Book metadata comes from the noteBook.xml asset, and a
 * signed POST fetches the user's book list. That list is merged with the local user_notebook
 * table, which holds the name and local file path of each downloaded book. Taps on store books
 * feed downloadQueue, where only the head bar's download runs; mHandler adds Downloader progress
 * to that bar and, on completion, records the book, moves it to the mine grid and starts the next
 * one. The listeners depend on storeList/viewList and mineList/mineViewList staying index-aligned,
 * and changeListView rebuilds both grids whenever a book changes sides.
 */
package com.bh.cig.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.NoteBook;
import com.bh.cig.parserimpl.NoteBookParserImpl;
import com.bh.cig.resumedownload.Downloader;
import com.bh.cig.resumedownload.LoadInfo;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.XmlNode;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Description: 手册页面
 */
public class NoteBookActivity extends BaseActivity {
	/** 标题 */
	private TextView titleStr;
	/** 回退按钮 */
	private LinearLayout goBack;
	/**
	 * Books built from the asset XML in initDatas; the handler passes it to the parser with the
	 * server response.
	 */
	private List<NoteBook> list;
	/**
	 * A new helper is made for each database operation and closed right after it.
	 */
	private DatabaseHelper dbHelper;
	/** 正在下载的任务队列  **/
	private Queue<ProgressBar> downloadQueue = new LinkedList<ProgressBar>();
	/**
	 * Keyed by the URL a download was started from. A paused download keeps its entry, so
	 * startDownload reuses the same Downloader when it resumes.
	 */
	private Map<String,Downloader> downloaders = new HashMap<String,Downloader>();
	/**
	 * Filled by showProgress and read by mHandler to find the bar for a progress message's URL.
	 */
	private Map<String,ProgressBar> ProgressBars = new HashMap<String,ProgressBar>();
	/**
	 * Both grid builders overwrite these. For 7 books, rowNum is ceil(7/3) = 3 and itemNum is 7 %
	 * 3 = 1, the count in the last partial row.
	 */
	private int rowNum;
	private int itemNum;
	private View itemview;
	/**
	 * mineList[i] belongs to mineViewList[i], and storeList[i] to viewList[i]; listeners fetch by
	 * index, so each pair must stay aligned.
	 */
	private List<NoteBook> mineList = new ArrayList<NoteBook>();
	private List<NoteBook> storeList = new ArrayList<NoteBook>();
	/**
	 * Store books followed by mine books; entries are replaced by name in startDownload and
	 * updateBookList.
	 */
	private List<NoteBook> bookList = new ArrayList<NoteBook>();
	private boolean isShow = false;
	private LinearLayout mineLayout;
	private LinearLayout storeLayout;
	/**
	 * Row views added to storeLayout and mineLayout, kept so changeListView can tear them down.
	 */
	private View[] views;
	private View[] mineViews;
	/**
	 * Maps each book item view to the bar view inflated with it in getStoreViewList.
	 */
	Map<View,View> map = new HashMap<View,View>();
	private TextView mineBookTitle;
	private TextView storeBookTitle;
	/**
	 * The row most recently inflated; columns 1 and 2 of the same row are filled into it.
	 */
	private View itemLineView = null;
	private View itemMineLineView = null;
	// The storage card's root, /mnt/sdcard/ on the devices of its day; that path is missing on later systems.
	private static final String SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
	
	/**
	 * Receives the book-list request started in getBookInfo.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				NoteBookParserImpl noteParser = new NoteBookParserImpl(NoteBookActivity.this);
				// This local list hides the field of the same name; the parsed result is what gets
				// split below.
				List<NoteBook> list = noteParser.parseDataArray(msg.obj.toString(), NoteBookActivity.this.list);

				// The first parsed entry carries the response code for the whole reply.
				if(list.size()>0&&list.get(0).getCode()==Global.POST_SUCCESS_CODE){
					dbHelper = new DatabaseHelper(NoteBookActivity.this);
					// Each row names a downloaded book and the local file path it was saved to.
					Cursor cursor = dbHelper.select(true, "user_notebook", new String[] { "car_name", "book_url" });
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String nameStr = cursor.getString(cursor.getColumnIndex("car_name"));
							String urlStr = cursor.getString(cursor.getColumnIndex("book_url"));
							Log.i("list="+list.size()+"  bookList="+bookList.size());
							for (int i = 0; i < list.size(); i++) {
								NoteBook noteBook = list.get(i);
								// A match takes the stored local path as its URL, is flagged
								// downloaded and moves from the parsed list into mineList.
								if(noteBook.getName().equals(nameStr)){
									Log.e("equals nameStr="+nameStr);
									noteBook.setUrl(urlStr);
									noteBook.setDownload(true);
									list.remove(noteBook);
									mineList.add(noteBook);
								}
							}
						}
					}
					// Whatever was not matched against the table is offered for download.
					storeList.addAll(list);
					cursor.close();
					dbHelper.close();
					
					Log.e("mineList="+mineList.size()+"  storeList="+storeList.size());
					// getStoreViewList splits bookList again by each book's download flag, so the
					// order here only sets its walk order.
					bookList.addAll(storeList);
					bookList.addAll(mineList);
					getStoreViewList(bookList);
					if(!mineList.isEmpty()){
						mineBookTitle.setVisibility(View.VISIBLE);
					}else{
						mineBookTitle.setVisibility(View.GONE);
					}
					if(!storeList.isEmpty()){
						storeBookTitle.setVisibility(View.VISIBLE);
					}else{
						storeBookTitle.setVisibility(View.GONE);
					}
				}else if(list.size()>0&&list.get(0).getCode()==Global.POST_TOKEN_ERROR_CODE){//重新登录
					Toast.makeText(NoteBookActivity.this,R.string.plase_relogin, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NoteBookActivity.this, LoginActivity.class);
					startActivity(intent);
					Contant.isLogin = false;
					Contant.loginUser = null;
					// Unlike the not-logged-in branch of getBookInfo, this one also closes the
					// page.
					finish();
				}else{
					Toast.makeText(NoteBookActivity.this,R.string.note_book_error, Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				// Any reply other than success, including a failed request, closes the page.
				Toast.makeText(NoteBookActivity.this,R.string.note_book_error, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	
	/**
	 * Receives progress from the Downloaders built in startDownload, which are given this handler.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	// Message 1 carries the download URL in obj and the number of newly received bytes in
        	// arg1.
        	if (msg.what == 1) {
        		String url = (String) msg.obj;
        		int length = msg.arg1;
        		ProgressBar pb = ProgressBars.get(url);
        		if (pb != null) {
        			pb.incrementProgressBy(length);
        			
        			// ProgressBar clamps progress at its max, so a final increment that overshoots
        			// still ends equal to max.
        			if (pb.getProgress() == pb.getMax()) {
        				Toast.makeText(NoteBookActivity.this, "下载完成！", Toast.LENGTH_SHORT).show();
        				ProgressBars.remove(url);
        				// The Downloader is dropped after these calls, so a later startDownload
        				// for this URL would build a new one.
        				downloaders.get(url).delete(url);
        				downloaders.get(url).reset();
        				downloaders.remove(url);
        				
        				// addDownloadQueue set the bar's tag to the item view and the view's tag
        				// to its NoteBook.
        				View view = (View) pb.getTag();
        				pb.setVisibility(View.GONE);
        				downloadFinishItem(view);
        				
        				// The finished bar is the queue head, since only the head's download is
        				// ever running.
        				downloadQueue.poll();
        				if (!downloadQueue.isEmpty()) {
        					pb = downloadQueue.peek();
        					pb.setVisibility(View.VISIBLE);
        					view = (View) pb.getTag();
        					((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setVisibility(View.INVISIBLE);
        					((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.downloading);
        					((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.downloading_state);
        					NoteBook noteBook = (NoteBook)view.getTag();
        					// The next book starts like a first tap, not yet marked downloaded, so
        					// it can still be cancelled. Its bar's tag is its item view, and that
        					// view's tag is its NoteBook.
        					startDownload(noteBook, pb,false);
        				}
        			}
        		}
        	}
        };
    };
	
	@Override
	public void initDatas() {
		// The asset list must exist before getBookInfo, because the response handler merges into
		// it.
		try {
			XmlNode node = XmlNode.nodeFromStream(this.getAssets().open("noteBook.xml"));
			XmlNode[] nodes = node.getNodesByName("item");
			list = new ArrayList<NoteBook>();
			Resources resources = this.getResources();
			String packageName = this.getPackageName();
			for (XmlNode n : nodes) {
				NoteBook noteBook = new NoteBook();
				noteBook.setId(n.getAttr("id"));
				noteBook.setName(n.getAttr("name"));
				// A size attribute that is not a number throws NumberFormatException, which this
				// catch does not handle.
				noteBook.setBookSize(Double.parseDouble(n.getAttr("size")));
				// getIdentifier returns 0 when no drawable has the given name.
				noteBook.setImageId(resources.getIdentifier(
						n.getAttr("image"), "drawable", packageName));
				list.add(noteBook);
			}
			getBookInfo();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the base initDatas is skipped.
			return;
		}
		super.initDatas();
	}
	
	@Override
	public void initViews() {
		// Inflates the page; the book grids fill in later, once the book list reply arrives.
		setContentView(R.layout.notebook_layout);
		mineLayout = (LinearLayout) findViewById(R.id.notebook_mine_layout);
		storeLayout = (LinearLayout) findViewById(R.id.notebook_store_layout);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr.setText(R.string.note_book);
		LinearLayout top_title_layout =  (LinearLayout) findViewById(R.id.top_title_layout);
		// The title bar found above is hidden right after its text is set.
		top_title_layout.setVisibility(View.GONE);
		mineBookTitle = (TextView) findViewById(R.id.notebook_minebook);
		storeBookTitle = (TextView) findViewById(R.id.notebook_storebook);
		// Records an analytics event each time the page is built.
		MobclickAgent.onEvent(this, Global.MANUAL);
		super.initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			// The on-screen back button goes through the same exit check as the hardware back key.
			exit();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取手册列表
	 */
	public void getBookInfo() {
		// Not logged in: the login page opens, but this page stays open and no request is sent.
		if (!Contant.isLogin()) {
			Toast.makeText(this,R.string.plase_relogin, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// Parameters are signed with the user's token, and the signature is added as one more
			// parameter.
			map.put("client_id", "5");
			map.put("uid", Contant.loginUser.getUid());
			OauthService oauth = new OauthService();
			try {
				String signStr = oauth.getSignature(map, Contant.token);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The raw reply is delivered to handler; JSON parsing is turned off here and done by
			// NoteBookParserImpl instead.
			NetUpdatesTask<String> noteDataUpdate = new NetUpdatesTask<String>(
					this, "https://api.example/v2/index.php/service/userbook", false, true);
			noteDataUpdate.setHandler(handler);
			noteDataUpdate.setFlag(0);
			noteDataUpdate.isShowExcepDialog(false);
			noteDataUpdate.setAutoParserJson(false);
			noteDataUpdate.setParams(map);
			noteDataUpdate.setPostType(Constant.POST);
			noteDataUpdate.execute();
		}
	}

	private List<View> viewList;

	private List<View> mineViewList;

	/**
	 * Builds one item view and one bar view per book, then hands the two view lists to the grid
	 * builders.
	 */
	public void getStoreViewList(List<NoteBook>list) {
		viewList = new ArrayList<View>();
		mineViewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			itemview = inflater.inflate(R.layout.notebook_item_detail,null);
			TextView title = (TextView) itemview.findViewById(R.id.notebook_item_detail_title);
			TextView size = (TextView) itemview.findViewById(R.id.notebook_item_detail_size);
			ImageView img = (ImageView) itemview.findViewById(R.id.notebook_item_detail_img);
			NoteBook noteBook = list.get(i);
			View view = inflater.inflate(R.layout.notebook_item_detail_bar, null);
			// Every item has a bar view, even downloaded ones, so map.get never misses in the grid
			// builders.
			map.put(itemview, view);
			// Both branches fill the view the same way; only the target list differs.
			if (!noteBook.isDownload()) {
				Log.i("store name="+noteBook.getName());
				title.setText(noteBook.getName());
				size.setText(noteBook.getBookSize() + "MB");
				img.setImageResource(noteBook.getImageId());
				viewList.add(itemview);
			}else {
				Log.i("my name="+noteBook.getName());
				title.setText(noteBook.getName());
				size.setText(noteBook.getBookSize() + "MB");
				img.setImageResource(noteBook.getImageId());
				mineViewList.add(itemview);
			}
		}
		// Mine is built before store; changeListView keeps the same order.
		initMineBooks(mineViewList);
		initStoreBooks(viewList);
	}

	/**
	 * 未下载列表
	 */
	public void initStoreBooks(List<View> listView) {
		// Collected into a separate list because listView is viewList itself, which is cleared
		// next; this reorders views to follow storeList.
		ArrayList<View> list = new ArrayList<View>();
		for (NoteBook noteBook : storeList) {
			for (View view : listView) {
				TextView title = (TextView) view.findViewById(R.id.notebook_item_detail_title);
				String titleStr = title.getText().toString();
				// Views are matched by title text, so book names must be unique; a duplicate name
				// would add a view more than once.
				if (noteBook.getName().equals(titleStr)) {
					Log.e("store titleStr="+titleStr);
					list.add(view);
				}
			}
		} 
		viewList.clear();
		viewList.addAll(list);
		// Computed in double so the division is not truncated before ceil; for 4 books, rowNum is
		// 2.
		double listNum = list.size();
		double maxNum = 3;
		int rowNums = 0;
		rowNum = (int) Math.ceil(listNum / maxNum);
		itemNum = (int) (listNum % maxNum);																	
		views = new View[rowNum];																		
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			// Indexes 0, 3, 6 and so on start a new row of three column slots.
			if (i % 3 == 0) {
				itemLineView = inflater.inflate(R.layout.notebook_item, null);
				views[rowNums] = itemLineView;
				rowNums++;
				storeLayout.addView(itemLineView);
			}
			LinearLayout bgBook1 = (LinearLayout) itemLineView.findViewById(R.id.notebook_item_layout_1);																	
			LinearLayout bgBook2 = (LinearLayout) itemLineView.findViewById(R.id.notebook_item_layout_2);
			LinearLayout bgBook3 = (LinearLayout) itemLineView.findViewById(R.id.notebook_item_layout_3);
			RelativeLayout pb1 = (RelativeLayout)itemLineView.findViewById(R.id.notebook_item_prograss_layout_1);
			RelativeLayout pb2 = (RelativeLayout)itemLineView.findViewById(R.id.notebook_item_prograss_layout_2);
			RelativeLayout pb3 = (RelativeLayout)itemLineView.findViewById(R.id.notebook_item_prograss_layout_3);
			ProgressBar bar = null;
			switch (i % 3) {
			case 0:
				itemview = viewList.get(i);
				View v1 = map.get(itemview);
				bar = (ProgressBar)v1.findViewById(R.id.notebook_item_detail_ProgressBar);
				// Slots are emptied first, as a view can only be added if it has no parent.
				if(pb1.getChildCount()>0){
					pb1.removeAllViews();
				}
				pb1.addView(v1);
				if(bgBook1.getChildCount()>0){
					bgBook1.removeAllViews();
				}
				bgBook1.addView(itemview);
				// The index passed here is looked up in storeList and viewList when the listener
				// is set.
				storeListener(bgBook1, i,bar);
				break;
			case 1:
				itemview = viewList.get(i);
				View v2 = map.get(itemview);
				bar = (ProgressBar)v2.findViewById(R.id.notebook_item_detail_ProgressBar);
				if(pb2.getChildCount()>0){
					pb2.removeAllViews();
				}
				pb2.addView(v2);
				bgBook2.setVisibility(View.VISIBLE);
				if(bgBook2.getChildCount()>0){
					bgBook2.removeAllViews();
				}
				bgBook2.addView(itemview);
				storeListener(bgBook2, i,bar);
				break;
			case 2:
				itemview = viewList.get(i);
				View v3 =  map.get(itemview);
				bar = (ProgressBar)v3.findViewById(R.id.notebook_item_detail_ProgressBar);
				if(pb3.getChildCount()>0){
					pb3.removeAllViews();
				}
				pb3.addView(v3);
				bgBook3.setVisibility(View.VISIBLE);
				if(bgBook3.getChildCount()>0){
					bgBook3.removeAllViews();
				}
				bgBook3.addView(itemview);
				storeListener(bgBook3, i,bar);
				break;
			}
		}
	}

	private void storeListener(LinearLayout bookLayout, final int num,
			final ProgressBar pb) {
		// Captured when the grid is built; changeListView rebinds every slot, so these stay in
		// step after books move.
		final NoteBook noteBooks = storeList.get(num);
		final View view = viewList.get(num);
		bookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDownloadQueue(noteBooks, view, pb);
			}
		});
		bookLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only books whose download has been started can be cancelled.
				if (noteBooks.isStartDownload()) {
					cancelDownloadDialog(view,noteBooks, pb);
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * <p>Description:取消下载框</p>
	 * @param view
	 * @param noteBook
	 * @param pb
	 */
	private void cancelDownloadDialog(final View view,final NoteBook noteBook, final ProgressBar pb) {
		// For a book that is not paused, addDownloadQueue here reaches its pause branch, so the
		// download is halted while the dialog is open.
		if(!noteBook.isPause()){
			noteBook.setLastState(NoteBook.STATE_DOWNLOAD);
			addDownloadQueue(noteBook, view, pb);
		}else{
			noteBook.setLastState(NoteBook.STATE_PAUSE);
		}
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setMessage("确定要取消此下载吗?");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelDownload(view,noteBook, pb);
					}
				});
		
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the book was running before the dialog, declining sends it back through
				// addDownloadQueue, which resumes it.
				if (NoteBook.STATE_DOWNLOAD == noteBook.getLastState()) {
					addDownloadQueue(noteBook, view, pb);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * <p>Description:取消下载</p>
	 * @param view
	 * @param noteBook
	 * @param pb
	 */
	private void cancelDownload(View view,NoteBook noteBook,ProgressBar pb){
		Log.i("getName="+noteBook.getName()+"  isDownload="+noteBook.isDownload());
		// Only books not yet downloaded can be cancelled. The partial download state for the
		// current URL is deleted, the URL goes back to getOldUrl, and a waiting bar leaves the
		// queue so it is not started after the current download.
		if(!noteBook.isDownload()){
			Log.i("cancelDownload");
			resetDownLoad(noteBook);
			downloadQueue.remove(pb);
			TextView title = (TextView) view.findViewById(R.id.notebook_item_detail_title);
			TextView size = (TextView) view.findViewById(R.id.notebook_item_detail_size);
			ImageView img = (ImageView)view.findViewById(R.id.notebook_item_detail_img);
			LinearLayout stateLayout = (LinearLayout)view.findViewById(R.id.notebook_item_state_layout);
			stateLayout.setVisibility(View.INVISIBLE);
			title.setText(noteBook.getName());
			size.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(noteBook.getImageId());
			noteBook.setDownload(false);
			noteBook.setPause(false);
			noteBook.setStartDownload(false);
			noteBook.setUrl(noteBook.getOldUrl());
			// The bar is reset so a later start does not show the old progress.
			pb.setProgress(0);
			pb.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Looks up the Downloader under the book's current URL, which cancelDownload reads before
	 * restoring the old URL.
	 */
	private void resetDownLoad(NoteBook noteBook) {
		String urlstr = noteBook.getUrl();
		if(downloaders.get(urlstr)!=null){
			downloaders.get(urlstr).delete(urlstr);
		}
	}
	/** 
	 * <p>Description:点击下载</p>
	 * @param noteBooks
	 * @param view
	 * @param pb
	 */
	private void addDownloadQueue(NoteBook noteBooks,View view,ProgressBar pb){
		// Three cases by bar state: a hidden bar (new or waiting) gets queued, a shown and paused
		// bar resumes, and a shown and running bar pauses.
		noteBooks.setStartDownload(true);
		// Only the running or paused bar is visible, so a hidden bar means the book is new or
		// still waiting.
		if(!pb.isShown()){
			noteBooks.setPause(false);
			view.setTag(noteBooks);
			pb.setTag(view);
			// The contains check keeps repeated taps on a waiting book from queueing it twice.
			if(!downloadQueue.contains(pb)){
				((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setVisibility(View.INVISIBLE);
				((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.download_waiting);
				((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.download_waiting_state);
				((LinearLayout)view.findViewById(R.id.notebook_item_state_layout)).setVisibility(View.VISIBLE);
				downloadQueue.offer(pb);
			}
			// With only this bar queued nothing else is running, so it starts at once; otherwise
			// mHandler starts it when its turn comes.
			if(downloadQueue.size() == 1){
				pb.setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setVisibility(View.INVISIBLE);
				((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.downloading);
				((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.downloading_state);
				((LinearLayout)view.findViewById(R.id.notebook_item_state_layout)).setVisibility(View.VISIBLE);
				startDownload(noteBooks,pb,false);
			}
		}else{
			// Resuming re-queues the book; it restarts right away only if no other download is
			// queued.
			if(noteBooks.isPause()){
				noteBooks.setPause(false);
				view.setTag(noteBooks);
				pb.setTag(view);
				if(!downloadQueue.contains(pb)){
					((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setVisibility(View.INVISIBLE);
					((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.download_waiting);
					((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.download_waiting_state);
					downloadQueue.offer(pb);
				}
				if(downloadQueue.size() == 1){
					((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setVisibility(View.INVISIBLE);
					((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.downloading);
					((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.downloading_state);
					startDownload(noteBooks,pb,false);
				}
			}else{
				// A shown and unpaused bar is the running download, which is the queue head.
				noteBooks.setPause(true);
				if(!downloadQueue.isEmpty()){
					pauseDownload(noteBooks);
					// The head is removed, so a paused book waits outside the queue until it is
					// tapped again.
					pb = downloadQueue.poll();
					view = (View) pb.getTag();
					((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setVisibility(View.INVISIBLE);
					((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.download_pause);
					((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.download_pause_state);
					// The next waiting bar becomes the head and starts, with the book read from
					// its item view's tag.
					if(downloadQueue.size()>0){
						pb = downloadQueue.peek();
						pb.setVisibility(View.VISIBLE);
						view = (View) pb.getTag();
						((ImageView)view.findViewById(R.id.notebook_item_detail_img)).setImageResource(R.drawable.downloading);
						((ImageView)view.findViewById(R.id.notebook_item_state_img)).setImageResource(R.drawable.downloading);
						((TextView)view.findViewById(R.id.notebook_item_detail_message)).setText(R.string.downloading_state);
						noteBooks = (NoteBook) view.getTag();
						startDownload(noteBooks,pb,false);
					}
				}
			}
		}
	}
	/**
	 * 已下载列表
	 */
	public void initMineBooks(List<View> viewList) {
		// Same matching and three-per-row layout as initStoreBooks, with mineViewList reordered to
		// follow mineList.
		ArrayList<View> list = new ArrayList<View>();
		for (NoteBook noteBook : mineList) {
			for (View view : viewList) {
				TextView title = (TextView) view.findViewById(R.id.notebook_item_detail_title);
				String titleStr = title.getText().toString();
				if (noteBook.getName().equals(titleStr)) {
					Log.e("mine titleStr="+titleStr);
					list.add(view);
				}
			}
		} 
		mineViewList.clear();
		mineViewList.addAll(list);
		double listNum = list.size();
		double maxNum = 3;
		int rowNums = 0;
		rowNum = (int) Math.ceil(listNum / maxNum);
		itemNum = (int) (listNum % maxNum);																	
		mineViews = new View[rowNum];																		
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			if (i % 3 == 0) {
				itemMineLineView = inflater.inflate(R.layout.notebook_item, null);
				mineViews[rowNums] = itemMineLineView;
				rowNums++;
				mineLayout.addView(itemMineLineView);
			}																	
			LinearLayout bgBook1 = (LinearLayout) itemMineLineView.findViewById(R.id.notebook_item_layout_1);		
			LinearLayout bgBook2 = (LinearLayout) itemMineLineView.findViewById(R.id.notebook_item_layout_2);
			LinearLayout bgBook3 = (LinearLayout) itemMineLineView.findViewById(R.id.notebook_item_layout_3);
			RelativeLayout pb1 = (RelativeLayout)itemMineLineView.findViewById(R.id.notebook_item_prograss_layout_1);
			RelativeLayout pb2 = (RelativeLayout)itemMineLineView.findViewById(R.id.notebook_item_prograss_layout_2);
			RelativeLayout pb3 = (RelativeLayout)itemMineLineView.findViewById(R.id.notebook_item_prograss_layout_3);
			// Slots are not emptied here; item views come in without a parent, either freshly
			// inflated or detached by changeListView.
			switch (i % 3) {
			case 0:
				bgBook1.addView(mineViewList.get(i));
				pb1.addView(map.get(mineViewList.get(i)));
				mineItemListener(bgBook1, i);
				break;
			case 1:
				bgBook2.setVisibility(View.VISIBLE);
				bgBook2.addView(mineViewList.get(i));
				pb2.addView(map.get(mineViewList.get(i)));
				mineItemListener(bgBook2, i);
				break;
			case 2:
				bgBook3.setVisibility(View.VISIBLE);
				bgBook3.addView(mineViewList.get(i));
				pb3.addView(map.get(mineViewList.get(i)));
				mineItemListener(bgBook3, i);
				break;
			}
		}
	}

	private void mineItemListener(LinearLayout bookLayout,
			final int num) {
		bookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book is read at click time, by index into mineList.
				NoteBook book = mineList.get(num);
				File file =new File(book.getUrl());
				// For a downloaded book, the URL field holds the local file path set in
				// downloadFinishItem or loaded from the table.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.fromFile(file));
				intent.putExtra("title", book.getName());
				Log.i("send title="+book.getName());
				// setClass makes the intent explicit, so the view action and file URI are data for
				// the detail page.
				intent.setClass(NoteBookActivity.this, NoteBookDatailActivity.class);
				startActivity(intent);
				
			}
		});
		bookLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				delDialog(num);
				return true;
			}
		});
	}

	private void delDialog(final int num) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setMessage("您确认要删除该手册吗?");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Relies on mineViewList and mineList sharing index num, as laid out by
						// initMineBooks.
						removeFinishItem(mineViewList.get(num),mineList.get(num));
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 从已下载列表移除
	 * @param view
	 * @param noteBook
	 */
	private void removeFinishItem(View view, NoteBook noteBook) {
		dbHelper = new DatabaseHelper(NoteBookActivity.this);
		// Rows are deleted by book name, so every row with this name goes.
		int len = dbHelper.delete("user_notebook", "car_name = ?", new String[]{noteBook.getName()});
		Log.e("removeFinishItem db size="+len);
		dbHelper.close();
		// The book moves back to the store only if a row was deleted; the grids are rebuilt either
		// way.
		if(len>0){
			TextView title = (TextView) view.findViewById(R.id.notebook_item_detail_title);
			TextView size = (TextView) view.findViewById(R.id.notebook_item_detail_size);
			ImageView img = (ImageView)view.findViewById(R.id.notebook_item_detail_img);
			((LinearLayout)view.findViewById(R.id.notebook_item_state_layout)).setVisibility(View.INVISIBLE);
			title.setText(noteBook.getName());
			size.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(noteBook.getImageId());
			noteBook.setDownload(false);
			noteBook.setPause(false);
			noteBook.setStartDownload(false);
			Log.e("getName="+noteBook.getName()+"   OldUrl="+noteBook.getOldUrl());
			// getOldUrl restores the remote URL so the book can be downloaded again.
			noteBook.setUrl(noteBook.getOldUrl());
			mineViewList.remove(view);
			mineList.remove(noteBook);
			viewList.add(view);
			storeList.add(noteBook);
			updateBookList(noteBook);
		}
		changeListView();
	}
	/**
	 * 下载完成进入已下载列表
	 * @param view
	 */
	private void downloadFinishItem(View view) {
		dbHelper = new DatabaseHelper(NoteBookActivity.this);
		// The item view's tag is the NoteBook set by addDownloadQueue.
		NoteBook noteBook = (NoteBook)view.getTag();
		String  urlStr = noteBook.getUrl();
		// The stored path is SD_PATH plus the part after the last '/'. For example,
		// ".../books/a.pdf" becomes "<SD_PATH>a.pdf", the same name startDownload writes to.
		// The URL field holds this local path from now on.
		urlStr = SD_PATH+urlStr.substring(urlStr.lastIndexOf("/") + 1);
		Log.i("finish url="+urlStr);
		noteBook.setUrl(urlStr);
		ContentValues contentValues = new ContentValues();
		contentValues.put("car_name", noteBook.getName());
		contentValues.put("book_url", noteBook.getUrl());
		// The book moves to the mine grid only if the insert returns a positive result.
		long len = dbHelper.insert("user_notebook", contentValues);
		dbHelper.close();
		if(len>0){
			TextView title = (TextView) view.findViewById(R.id.notebook_item_detail_title);
			TextView size = (TextView) view.findViewById(R.id.notebook_item_detail_size);
			ImageView img = (ImageView)view.findViewById(R.id.notebook_item_detail_img);
			((LinearLayout)view.findViewById(R.id.notebook_item_state_layout)).setVisibility(View.INVISIBLE);
			title.setText(noteBook.getName());
			size.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(noteBook.getImageId());
			mineViewList.add(view);
			mineList.add(noteBook);
			viewList.remove(view);
			storeList.remove(noteBook);
			updateBookList(noteBook);
		}
		// Rebuilding runs even if the insert failed.
		changeListView();
	}
	/**
	 * 修改布局UI
	 */
	private void changeListView() {
		// All rows are taken apart first so each item and bar view loses its parent before being
		// re-added to new rows.
		for (int i = 0; i < views.length; i++) {
			LinearLayout bgBook1 = (LinearLayout) views[i].findViewById(R.id.notebook_item_layout_1);
			bgBook1.removeAllViews();
			LinearLayout bgBook2 = (LinearLayout) views[i].findViewById(R.id.notebook_item_layout_2);
			bgBook2.removeAllViews();
			LinearLayout bgBook3 = (LinearLayout) views[i].findViewById(R.id.notebook_item_layout_3);
			bgBook3.removeAllViews();
			RelativeLayout pb1 = (RelativeLayout)views[i].findViewById(R.id.notebook_item_prograss_layout_1);
			pb1.removeAllViews();
			RelativeLayout pb2 = (RelativeLayout)views[i].findViewById(R.id.notebook_item_prograss_layout_2);
			pb2.removeAllViews();
			RelativeLayout pb3 = (RelativeLayout)views[i].findViewById(R.id.notebook_item_prograss_layout_3);
			pb3.removeAllViews();
			// Each old row is taken out of its grid; new rows are inflated by the builders below.
			storeLayout.removeViewInLayout(views[i]);
		}
		for (int i = 0; i < mineViews.length; i++) {
			LinearLayout bgBook1 = (LinearLayout) mineViews[i].findViewById(R.id.notebook_item_layout_1);
			bgBook1.removeAllViews();
			LinearLayout bgBook2 = (LinearLayout) mineViews[i].findViewById(R.id.notebook_item_layout_2);
			bgBook2.removeAllViews();
			LinearLayout bgBook3 = (LinearLayout) mineViews[i].findViewById(R.id.notebook_item_layout_3);
			bgBook3.removeAllViews();
			RelativeLayout pb1 = (RelativeLayout)mineViews[i].findViewById(R.id.notebook_item_prograss_layout_1);
			pb1.removeAllViews();
			RelativeLayout pb2 = (RelativeLayout)mineViews[i].findViewById(R.id.notebook_item_prograss_layout_2);
			pb2.removeAllViews();
			RelativeLayout pb3 = (RelativeLayout)mineViews[i].findViewById(R.id.notebook_item_prograss_layout_3);
			pb3.removeAllViews();
			mineLayout.removeViewInLayout(mineViews[i]);
		}
		if(!mineList.isEmpty()){
			mineBookTitle.setVisibility(View.VISIBLE);
		}else{
			mineBookTitle.setVisibility(View.GONE);
		}
		if(!storeList.isEmpty()){
			storeBookTitle.setVisibility(View.VISIBLE);
		}else{
			storeBookTitle.setVisibility(View.GONE);
		}
		// The builders reorder the view lists to match the book lists and add fresh rows to the
		// emptied grids.
		initMineBooks(mineViewList);
		initStoreBooks(viewList);
	}
	
	/**
	 * <p>Description:开始下载.</p>
	 * @param noteBook
	 * @param pb
	 * @param isFinish 是否将手册标记为已下载
	 */
	public void startDownload(NoteBook noteBook,ProgressBar pb,boolean isFinish) {
		// Saves to SD_PATH plus the URL's last path segment, the same name downloadFinishItem
		// later stores.
		String urlstr = noteBook.getUrl();
		String localfile = SD_PATH + urlstr.substring(urlstr.lastIndexOf("/") + 1);
		int threadcount = 4;
		// A Downloader already kept for this URL is reused, so a resumed download goes on from its
		// saved progress.
		Downloader downloader = downloaders.get(urlstr);
		if (downloader == null) {
			downloader = new Downloader(urlstr, localfile, threadcount, this, mHandler);
			downloaders.put(urlstr,downloader);
		}
		// A second start for a download already running does nothing.
		if (downloader.isdownloading())
			return;
		LoadInfo loadInfo = downloader.getDownloaderInfors();
		// The bar is registered under the URL before download starts, so mHandler can find it from
		// the first progress message.
		showProgress(loadInfo, urlstr,pb);
		downloader.download();
		// The calls in this class all pass false; the downloaded flag is otherwise set when the
		// book list is merged with the table.
		if(isFinish){
			noteBook.setDownload(true);
		}
		// Builds a new list with the same-name entry replaced by this book object.
		List<NoteBook> lists = new ArrayList<NoteBook>();
		for(int i = 0;i<bookList.size();i++){
			NoteBook book = bookList.get(i);
			if(book.getName().equals(noteBook.getName())){
				book = noteBook;
			}
			lists.add(book);
		}
		bookList = lists;
	}
	
	/**
	 * 用同名手册替换bookList中的条目
	 * @param noteBook
	 */
	private void updateBookList(NoteBook noteBook) {
		int i = 0;
		// set does not change the list's structure, so calling it inside the for-each loop does
		// not break the iteration.
		for(NoteBook book:bookList){
			if(book.getName().equals(noteBook.getName())){
				bookList.set(i, noteBook);
			}
			i++;
		}
	}

	/**  
	 * @param loadInfo
	 * @param url
	 * @param pb
	 */
	private void showProgress(LoadInfo loadInfo, String url,ProgressBar pb) {
		// Max is the file size and progress is the bytes already done, so a resumed download shows
		// its earlier progress.
		pb.setMax(loadInfo.getFileSize());
		pb.setProgress(loadInfo.getComplete());
		ProgressBars.put(url, pb);
	}
	
	/**
	 * <p>Description:暂停下载.</p>
	 * @param noteBook
	 */
	public void pauseDownload(NoteBook noteBook) {
		// Looks up the Downloader by the book's current URL; with none stored, nothing happens.
		String urlstr = noteBook.getUrl();
		if(downloaders.get(urlstr)!=null){
			downloaders.get(urlstr).pause();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and goes through the same check as the on-screen back
		// button.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { //是否触发按键为back键
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void exit() {
		// A running download asks first; confirming pauses every running download, then closes the
		// page.
		if(isDownload()){
			AlertDialog.Builder builder  = new AlertDialog.Builder(this);
			builder.setMessage("返回将暂停当前下载，是否返回?");
			builder.setPositiveButton("返回",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pauseAll(); //暂停所有正在下载的任务
							dialog.dismiss();
							finish();
						}
					});
			
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Running downloads are paused when the page is destroyed, whichever way it was left.
		pauseAll();
		super.onDestroy();
	}

	private boolean isDownload() {
		boolean isDownload = false;
		// Only store books are checked, since downloads only start from the store grid.
		if(null!=storeList&&storeList.size()>0){
			for (NoteBook noteBooks:storeList){
				Log.e("name="+noteBooks.getName()+"  isDownload="+noteBooks.isStartDownload()+"   isPause="+noteBooks.isPause());
				if(noteBooks.isStartDownload()&&!noteBooks.isPause()){
					isDownload = true;
					return isDownload;
				}
			}
		}
		return isDownload;
	}


	private void pauseAll() { //暂停所有的正在下载的任务
		if(null!=storeList&&storeList.size()>0){
			for (NoteBook noteBooks:storeList){
				// The books' pause flags are not changed here; only their Downloaders are told to
				// pause.
				if(noteBooks.isStartDownload()&&!noteBooks.isPause()){
					pauseDownload(noteBooks);
				}
			}
		}
	}

}
