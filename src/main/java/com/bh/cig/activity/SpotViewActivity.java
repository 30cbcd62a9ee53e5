/*
 * Shows a saved accident scene record read-only. The record arrives as a parcelable intent extra.
 * changeDatas loads its cars, photos and people from three tables keyed by the record id.
 * initViews turns those lists into rows and a photo gallery, or into placeholder text when a list
 * is empty. Tapping a phone number asks before calling, and tapping a photo opens FullDialog,
 * which decodes a downscaled, EXIF-rotated bitmap and recycles it when closed; the edit action
 * hands the record to SpotActivity.
 */
package com.bh.cig.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.PhotoAdapter;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Personnel;
import com.bh.cig.entity.Record;
import com.bh.cig.entity.RecordCar;
import com.bh.cig.entity.RecordPhoto;
import com.bh.framework.utils.BitmapUtils;
import com.bh.framework.utils.PackageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every view is built once in initViews from data loaded just before it; apart from
 * onActivityResult, nothing refreshes the screen afterwards.
 */
public class SpotViewActivity extends BaseActivity{
	
	/**
	 * Each of the three lists stays null until changeDatas reads a first row for it, so null and
	 * empty both mean no rows, and the view code checks for both.
	 */
	private List<RecordCar> carList;
    private List<RecordPhoto> photoList;
	private List<Personnel> perList;
    private Record record;
    private LayoutInflater inflate;
    private LinearLayout carsLayout,personnelLayout,topTwoBtn;
    private TextView dateView,timeView,addressView;
    /**
     * Holds the last image dialog so createImageDialog can tell whether one is still on screen.
     */
    private FullDialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_layout:
			// Opens the editor with isCreate false and the same record, then finishes this screen
			// so the editor replaces it rather than sitting above a view that would keep showing
			// the old values.
			Intent intent=new Intent(SpotViewActivity.this,SpotActivity.class);
			intent.putExtra("isCreate", false);
			intent.putExtra("record", record);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
		super.onClick(v);
	}

	/**
	 * Runs three queries with the same accident_id filter, the record's id as a string, and copies
	 * each row into an entity. With a null record nothing is loaded and the lists stay null.
	 * Columns are looked up by name, so each table must have every column read here.
	 */
	protected void changeDatas() {
		if(record!=null){
			// One helper serves all three queries and is closed only after the last cursor.
			DatabaseHelper database=new DatabaseHelper(this);
			Cursor cursor =database.select("record_car", null, "accident_id = ?", new String[]{String.valueOf(record.getId())});
			
			while(cursor.moveToNext()){
				if(carList==null){
					carList=new ArrayList<RecordCar>();
				}
				RecordCar recordCar=new RecordCar();
				recordCar.setAccidentId(cursor.getInt(cursor.getColumnIndex("accident_id")));
				recordCar.setCarNum(cursor.getString(cursor.getColumnIndex("car_num")));
				recordCar.setId(cursor.getInt(cursor.getColumnIndex("id")));
				carList.add(recordCar);
			}
			cursor.close();
			
			Cursor photoCursor =database.select("record_photo", null, "accident_id = ?", new String[]{String.valueOf(record.getId())});
			while(photoCursor.moveToNext()){
				if(photoList==null){
					photoList=new ArrayList<RecordPhoto>();
				}
				RecordPhoto recordPhoto=new RecordPhoto();
				recordPhoto.setAccidentId(photoCursor.getInt(photoCursor.getColumnIndex("accident_id")));
				recordPhoto.setPath(photoCursor.getString(photoCursor.getColumnIndex("path")));
				recordPhoto.setId(photoCursor.getInt(photoCursor.getColumnIndex("id")));
				photoList.add(recordPhoto);
			}
			if(!photoCursor.isClosed()){
				photoCursor.close();
			}
			
			Cursor perCursor =database.select("personnel", null, "accident_id = ?", new String[]{String.valueOf(record.getId())});
			while(perCursor.moveToNext()){
				if(perList==null){
					perList=new ArrayList<Personnel>();
				}
				
				Personnel person=new Personnel();
				person.setAccidentId(perCursor.getInt(perCursor.getColumnIndex("accident_id")));
				person.setName(perCursor.getString(perCursor.getColumnIndex("name")));
				person.setPhone(perCursor.getString(perCursor.getColumnIndex("phone")));
				person.setId(perCursor.getInt(perCursor.getColumnIndex("id")));
				perList.add(person);
			}
			perCursor.close();
			database.close();
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.spot_view);
		inflate=LayoutInflater.from(this);
		Intent intent=getIntent();
		// initViews depends on the "record" extra: changeDatas needs it for the queries, and the
		// header fields below read from it directly.
		record=intent.getParcelableExtra("record");
		// Data loads synchronously before any view is bound, so the lists are complete when the
		// loops below run.
		changeDatas();
		super.initViews();
		 LinearLayout goBack=(LinearLayout) findViewById(R.id.top_title_back);
	        topTwoBtn =(LinearLayout) findViewById(R.id.top_title_layout);
	        TextView titleView =(TextView) findViewById(R.id.top_title_title);
	        titleView.setText("现场");
	        TextView topTextView=(TextView) findViewById(R.id.top_title_action);
	        topTextView.setText("编辑");
	        ImageView jiantouView =(ImageView) findViewById(R.id.top_jiantou_view);
	        jiantouView.setVisibility(View.GONE);
	        ImageView starView =(ImageView) findViewById(R.id.top_stars_view);
	        starView.setVisibility(View.GONE);
	        LinearLayout dateAndAddressView=(LinearLayout) findViewById(R.id.date_time_address_layout);
	        dateAndAddressView.setOnClickListener(this);
	        dateView=(TextView) findViewById(R.id.spot_date_view);
	        timeView=(TextView) findViewById(R.id.spot_time_view);
	        addressView=(TextView) findViewById(R.id.spot_address_view);
	       
	        
	        goBack.setOnClickListener(this);
	        topTwoBtn.setOnClickListener(this);
	    	dateView.setText(record.getAccDate());
	    	timeView.setText(record.getAccTime());
	    	addressView.setText(record.getAddress());
			
	        
		   carsLayout =(LinearLayout) findViewById(R.id.spot_cars_layout);
		   if(carList!=null&&carList.size()>0){
			   // One inflated row per car, appended in query order.
			   for(RecordCar car:carList){
					final String carNum=car.getCarNum();
					View view=inflate.inflate(R.layout.spot_car_item_text, null);
					final TextView nameEditView=(TextView) view.findViewById(R.id.spot_car_num_view);
	                // The plate gets two spaces after its first two characters and is then
	                // upper-cased, e.g. "京a12345" becomes "京A  12345". A plate shorter than two
	                // characters makes insert throw.
	                StringBuffer carNumBuffer=new StringBuffer(carNum);
	                carNumBuffer.insert(2, "  ");
					nameEditView.setText(carNumBuffer.toString().toUpperCase());
					carsLayout.addView(view);
				}
		   }else{
			   // With no cars, a single row of the same layout holds the placeholder text.
			   View view=inflate.inflate(R.layout.spot_car_item_text, null);
				final TextView nameEditView=(TextView) view.findViewById(R.id.spot_car_num_view);
				nameEditView.setText("暂无车辆记录");
				carsLayout.addView(view);
		   }
		   
		   
		   personnelLayout =(LinearLayout) findViewById(R.id.spot_personnel_layout);
		   if(perList!=null&&perList.size()>0){
			   for(Personnel person:perList){
					View view=inflate.inflate(R.layout.spot_person_item_text, null);
					final TextView nameEditView=(TextView) view.findViewById(R.id.spot_person_name);
					nameEditView.setText(person.getName());
					
					final TextView phoneEditView=(TextView) view.findViewById(R.id.spot_person_phone);
					phoneEditView.setText(person.getPhone());
					// The listener reads the number back from the view at click time, so it dials
					// whatever the row shows.
					phoneEditView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callPhoneNum(phoneEditView.getText().toString());
						}
					});
					
					personnelLayout.addView(view);
				}
		   }else{
			   // The empty personnel case reuses the car item layout and its text view for the
			   // placeholder.
			   View view=inflate.inflate(R.layout.spot_car_item_text, null);
				final TextView nameEditView=(TextView) view.findViewById(R.id.spot_car_num_view);
				nameEditView.setText("暂无人员记录");
				personnelLayout.addView(view);
		   }
		  
		    Gallery photoGallery =(Gallery) findViewById(R.id.spot_photo_gallery);
		    TextView noDataView=(TextView) findViewById(R.id.spot_no_num_view);
	        // The gallery and the no-data text are mutually exclusive; exactly one of them is
	        // visible.
	        if(photoList!=null&&photoList.size()>0){
	        	noDataView.setVisibility(View.GONE);
	        	photoGallery.setVisibility(View.VISIBLE);
	        	final PhotoAdapter adapter=new PhotoAdapter(this, photoList, false);
	        	photoGallery.setAdapter(adapter);
	        	photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter's item gives the stored path, which FullDialog reads either
						// from app data or from a file.
						RecordPhoto photo=adapter.getItem(position);
						createImageDialog(photo.getPath());
					}
				});
	        }else{
	        	noDataView.setText("暂无照片");
	        	noDataView.setVisibility(View.VISIBLE);
	        	photoGallery.setVisibility(View.GONE);
	        }
		
	}
    
	/**
	 * An empty or null number only raises a toast. Otherwise the number is shown in a confirmation
	 * dialog, and only the positive button starts ACTION_CALL with a tel: URI, which places the
	 * call directly rather than opening the dialer.
	 */
	private void callPhoneNum(final String phone){
		
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(SpotViewActivity.this, "对不起，您的电话号码不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
		TextView msgView=new TextView(this);
		msgView.setMinHeight(70);
		msgView.setTextSize(15);
		msgView.setText(phone);
		msgView.setGravity(Gravity.CENTER);
		
		new AlertDialog.Builder(this)
		.setView(msgView)
		.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
				SpotViewActivity.this.startActivity(intent);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.create()
		.show();
	}
	
	
	private void createImageDialog(String url) {
		// A new dialog is made only when none exists or the last one is closed, so taps while an
		// image is open are ignored.
		if (null == dialog || !dialog.isShowing()) {
			dialog = new FullDialog(this,url);
			dialog.show();
		}
	}

	/**
	 * Full-screen dialog that decodes and shows one image. The decoded bitmap is kept in a field
	 * so that cancel, dismiss and the back key can clear the view and recycle it.
	 */
	class FullDialog extends Dialog {

		private String url;
		private Bitmap bitmap;
		private ImageView imageView;
		
		public FullDialog(Context context,String url) {
			super(context, R.style.fullscreenDialog);
			this.url=url;
			// The override below ignores the argument and always loads the big image layout. url
			// must be assigned before this call because the override decodes it.
			setContentView(0);
			setCanceledOnTouchOutside(true);
		}

		@Override
		public void setContentView(int layoutResID) {
			super.setContentView(R.layout.big_image_view);
			// 修改dialog的样式
			Window dialogWindow = getWindow();
			// Screen size in pixels, used both as the window size and as the target for
			// downscaling.
			int width = dialogWindow.getWindowManager().getDefaultDisplay()
					.getWidth();
			int height = dialogWindow.getWindowManager().getDefaultDisplay()
					.getHeight();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = width; // 宽度
			p.height = height;
			dialogWindow.setAttributes(p);
			imageView = (ImageView) findViewById(R.id.big_image_view);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_dialog);

			// First pass: with inJustDecodeBounds set, decoding fills only outWidth and outHeight
			// and allocates no pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;  //只解析图片边沿，获取宽高
			if(url.startsWith("photodata")){//photodata路径，读取byte[]
				byte[] photoData=PackageUtils.getFromDataData(SpotViewActivity.this, url);
				BitmapUtils.byte2Bitmap(photoData, options);
			}else{//从文件中
				BitmapFactory.decodeFile(url, options);
			}
			int w=options.outWidth;
			int h=options.outHeight;
			// The sample factor is the larger of the integer image-to-screen ratios, taken only
			// for sides larger than the screen. Example: a 4000x3000 image on a 1080x1920 screen
			// gives 4000/1080 = 3 for width and 3000/1920 = 1 for height, so the decoder is asked
			// to subsample by 3. An image that fits the screen keeps factor 1.
			int scall=1;
			if(width<w){//如果手机屏幕宽度小于图片宽度
				scall=w/width;
			}
			if(height<h){//如果手机屏幕高度小于图片高度
				int scall1=h/height;
				scall=Math.max(scall, scall1);
			}
			// Second pass decodes real pixels, reading the source again because the first pass
			// kept nothing.
			options.inJustDecodeBounds=false;
			options.inSampleSize=scall;//可以加载一张缩小的图片
			Bitmap bmp = null;
			if(url.startsWith("photodata")){//photodata路径，读取byte[]
				byte[] photoData=PackageUtils.getFromDataData(SpotViewActivity.this, url);
				bmp =BitmapUtils.byte2Bitmap(photoData, options);
			}else{//从文件中
				bmp =BitmapFactory.decodeFile(url,options);
			}
			try {
				ExifInterface mExifInterface;
				mExifInterface = new ExifInterface(url);
				// A missing orientation tag yields -1, which matches none of the cases, so the
				// image is left unrotated.
				int attribute = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				int rotate = 0;
				if (attribute == ExifInterface.ORIENTATION_ROTATE_90) {
					rotate = 90;
				}else if(attribute==ExifInterface.ORIENTATION_ROTATE_180){
					rotate = 180;
				}else if(attribute==ExifInterface.ORIENTATION_ROTATE_270){
					rotate = 270;
				}
				// Rotation is skipped when decoding failed and bmp is null.
				if (rotate != 0&&bmp!=null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotate);
					// createBitmap returns a rotated copy; the original is recycled because only
					// the copy is displayed and kept.
					Bitmap rotatedBitmap  = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(), bmp.getHeight(),matrix, true);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
					bmp = rotatedBitmap;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// bmp is null when decoding failed, which leaves the view empty. It is kept in bitmap so
			// closing the dialog recycles it.
			imageView.setImageBitmap(bmp);
			bitmap = bmp;

			// A tap anywhere on the layout closes the dialog.
			layout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			// Both listeners clear the view before recycling, so the ImageView is never left
			// holding a recycled bitmap.
			setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					imageView.setImageBitmap(null);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			});
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					imageView.setImageBitmap(null);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			});
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back also releases the image before the default key handling closes the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				imageView.setImageBitmap(null);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}

			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Handles results with request code 0: the returned date, time and address replace only the
	 * displayed text, while the record object and the database keep their old values.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(requestCode==0&&resultCode==RESULT_OK){
			String dateStr=data.getStringExtra("dateStr");
			String timeStr=data.getStringExtra("timeStr");
			String addressStr=data.getStringExtra("addressStr");
			dateView.setText(dateStr);
			timeView.setText(timeStr);
			addressView.setText(addressStr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
