/*
 * Edits an accident-scene record made of a date, a time, an address, people, car numbers and
 * photos, in either create or edit mode as chosen by the "isCreate" intent extra. In edit mode,
 * initDatas loads the record's cars, photos and personnel from the "record_car", "record_photo"
 * and "personnel" tables by accident id and builds one editable row per item. Later edits are
 * tracked in shared lists of added rows, changed rows and deleted entities, and the photo adapter
 * keeps its own added and deleted photos. The save button sends create mode to dealViewData2Sql
 * and addRecord4Tran, and edit mode to checkChangeData and updateRecord4Tran. Results from other
 * screens fill in the date, time, address, a car abbreviation or a new photo, while a location
 * client can fill the address in create mode.
 */
package com.bh.cig.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.GeoPoint;
import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.PhotoAdapter;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Personnel;
import com.bh.cig.entity.Record;
import com.bh.cig.entity.RecordCar;
import com.bh.cig.entity.RecordPhoto;
import com.bh.cig.utils.Contant;
import com.bh.framework.utils.Log;
import com.bh.framework.utils.PackageUtils;
import com.bh.framework.utils.SystemConfing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpotActivity extends BaseActivity {

    /**
     * Folder under external storage where takePhotos makes the file the camera writes into;
     * takePhotos creates the folder when it is missing.
     */
    private static final File PHOTO_DIR = new File(Environment
            .getExternalStorageDirectory() + "/cigapp/Camera");// 照片目录

    private LinearLayout backButton;

    private LinearLayout takingLayout;

    private LinearLayout personnelLayout;

    private LinearLayout carsLayout;

    private TextView dateView;

    private TextView timeView;

    /**
     * Read from the "isCreate" extra with a default of false, so a missing extra means edit mode.
     * It picks the path taken in initDatas, in the save button and in the back button.
     */
    private boolean isCreate;

    private LayoutInflater inflate;

    private LinearLayout topTwoBtn;

    /**
     * Loaded cars in edit mode; it is created only when the query returns a row, so it stays null
     * for a record with no cars, and the row-building code checks for that.
     */
    private List<RecordCar> carList;

    /**
     * Loaded photos in edit mode, handed to the PhotoAdapter constructor; null when the record has
     * no stored photos.
     */
    private List<RecordPhoto> photoList;

    /**
     * Loaded personnel in edit mode; null when none are stored. checkChangeData declares a local
     * list with the same name, which hides this field there.
     */
    private List<Personnel> perList;

    /**
     * In edit mode this comes from the "record" parcelable extra. In create mode it stays null
     * until dealViewData2Sql gets past the address check, and that also changes what the back
     * button does.
     */
    private Record record;

    private EditText addEditView;

    /**
     * Chosen point in microdegrees, as the E6 getters show. It is set by a location fix or by a
     * request 0 result, and it is copied into the record's lat/lon only when it is non-null, so a
     * record keeps its stored coordinates if no new point was chosen.
     */
    private GeoPoint slectPoint;

    /**
     * The gallery's last position opens the take/pick panel. getAddList and getDelList return the
     * photo changes that each save method passes to the database.
     */
    private PhotoAdapter adapter;

    /**
     * Abbreviation button of the row that last opened AbbreviationActivity; the request 1 result
     * text is written to this button.
     */
    private Button currentView;

    /**
     * File created by takePhotos before the camera opens with request 100; the result handler
     * reads its path, or deletes it when the capture is cancelled.
     */
    private File mPhotoFile;

    /**
     * Counts every location callback, successful or not; once it passes 3 the listener stops the
     * client.
     */
    private int autoLocationCount = 0;

    private LocationClient mLocClient;

    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Person rows added in this session, with no entity tag. Each save method turns them into new
     * Personnel entities, and the row's delete button just drops the view from this list.
     */
    private List<View> personAddViews = new ArrayList<View>();

    /**
     * Car rows added in this session, untagged, and saved as new RecordCar entities when their
     * number is not empty.
     */
    private List<View> carAddViews = new ArrayList<View>();

    /**
     * Existing person rows whose text was edited. Each view's tag is its loaded Personnel, so the
     * update keeps that entity's id.
     */
    private List<View> changePerViews = new ArrayList<View>();

    /**
     * Existing car rows whose number or abbreviation was changed; the tag is the loaded RecordCar.
     */
    private List<View> changeCarViews = new ArrayList<View>();

    /**
     * Loaded Personnel whose rows were deleted, passed to updateRecord4Tran as the people to
     * remove.
     */
    private List<Personnel> perDelList = new ArrayList<Personnel>();

    /**
     * Loaded RecordCar entities whose rows were deleted, passed to updateRecord4Tran as the cars
     * to remove.
     */
    private List<RecordCar> carDelList = new ArrayList<RecordCar>();

    /**
     * Sets the layout and looks up the views. initDatas uses addEditView, dateView, timeView,
     * carsLayout and takingLayout, so this has to run before it.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.spot_edit);
        // The inflater is kept in a field because initDatas and the add buttons inflate person and
        // car rows with it.
        inflate = LayoutInflater.from(this);
        super.initViews();
        backButton = (LinearLayout) findViewById(R.id.top_title_back);
        topTwoBtn = (LinearLayout) findViewById(R.id.top_title_layout);
        TextView titleView = (TextView) findViewById(R.id.top_title_title);
        titleView.setText("现场");
        TextView topTextView = (TextView) findViewById(R.id.top_title_action);
        topTextView.setText(R.string.save_text);

        LinearLayout dateAndAddressView = (LinearLayout) findViewById(R.id.date_time_address_layout);
        // This view and the date and time views send clicks to onClick below. Any id without a
        // case there only reaches super.onClick.
        dateAndAddressView.setOnClickListener(this);
        dateView = (TextView) findViewById(R.id.spot_date_view);
        // Sets the paint flags to underline only, so the date and time read as tappable links that
        // open the pickers.
        dateView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dateView.getPaint().setAntiAlias(true);
        dateView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.spot_time_view);
        timeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        timeView.getPaint().setAntiAlias(true);
        timeView.setOnClickListener(this);
        // The date and time default to now, zero-padded. For example, month 2 (March, since
        // Calendar.MONTH counts from zero), day 5 at 9:07 shows as "...-03-05" and "09:07". Edit
        // mode then overwrites both with the stored values.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String hourStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = hour + "";
        }
        String minuteStr;
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = minute + "";
        }
        String monthStr;
        // One is added because Calendar.MONTH is zero-based; the date dialog listener uses the
        // same rule.
        if ((month + 1) < 10) {
            monthStr = "0" + (month + 1);
        } else {
            monthStr = (month + 1) + "";
        }

        String dayStr;
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
        dateView.setText(year + "-" + monthStr + "-" + dayStr);
        timeView.setText(hourStr + ":" + minuteStr);
        addEditView = (EditText) findViewById(R.id.spot_address_eidt_view);

        backButton.setOnClickListener(this);
        topTwoBtn.setOnClickListener(this);
        carsLayout = (LinearLayout) findViewById(R.id.spot_cars_layout);
        takingLayout = (LinearLayout) findViewById(R.id.image_taking_layout);
        // The take/pick panel stays hidden until the gallery's last item is clicked, and it hides
        // again after a photo result or when another item is selected.
        takingLayout.setVisibility(View.GONE);
        Button takingBtn = (Button) findViewById(R.id.taking_button);
        Button selectedBtn = (Button) findViewById(R.id.selected_button);
        takingBtn.setOnClickListener(this);
        selectedBtn.setOnClickListener(this);
        ImageView jiantouView = (ImageView) findViewById(R.id.top_jiantou_view);
        jiantouView.setVisibility(View.GONE);
        ImageView starView = (ImageView) findViewById(R.id.top_stars_view);
        starView.setVisibility(View.GONE);
        super.initViews();
    }

    /**
     * Loads the record in edit mode, builds the rows and the gallery, and wires the add, delete
     * and change listeners that fill the tracking lists used at save time.
     */
    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        isCreate = intent.getBooleanExtra("isCreate", false);
        if (!isCreate) {
            // Edit mode needs the "record" extra; its id is the accident id in all three queries
            // below, passed as a string argument.
            record = intent.getParcelableExtra("record");
            addEditView.setText(record.getAddress());
            dateView.setText(record.getAccDate());
            timeView.setText(record.getAccTime());
            // A single helper serves the three queries. Each cursor is closed after its loop, and
            // the helper is closed after the last one.
            DatabaseHelper helper = new DatabaseHelper(this);
            Cursor carCursor = helper.select("record_car", null,
                    "accident_id = ?", new String[] { record.getId() + "" });
            while (carCursor.moveToNext()) {
                if (carList == null) {
                    carList = new ArrayList<RecordCar>();
                }
                RecordCar car = new RecordCar();
                car.setAccidentId(carCursor.getInt(carCursor
                        .getColumnIndex("accident_id")));
                car.setCarNum(carCursor.getString(carCursor
                        .getColumnIndex("car_num")));
                car.setId(carCursor.getInt(carCursor.getColumnIndex("id")));
                carList.add(car);
            }
            carCursor.close();

            Cursor photoCursor = helper.select("record_photo", null,
                    "accident_id = ?", new String[] { record.getId() + "" });
            while (photoCursor.moveToNext()) {
                if (photoList == null) {
                    photoList = new ArrayList<RecordPhoto>();
                }
                RecordPhoto photo = new RecordPhoto();
                photo.setAccidentId(photoCursor.getInt(photoCursor
                        .getColumnIndex("accident_id")));
                photo.setPath(photoCursor.getString(photoCursor
                        .getColumnIndex("path")));
                photo.setId(photoCursor.getInt(photoCursor.getColumnIndex("id")));
                photoList.add(photo);
            }
            photoCursor.close();

            Cursor perCursor = helper.select("personnel", null,
                    "accident_id = ?", new String[] { record.getId() + "" });
            while (perCursor.moveToNext()) {
                if (perList == null) {
                    perList = new ArrayList<Personnel>();
                }
                Personnel person = new Personnel();
                person.setAccidentId(perCursor.getInt(perCursor
                        .getColumnIndex("accident_id")));
                person.setName(perCursor.getString(perCursor
                        .getColumnIndex("name")));
                person.setPhone(perCursor.getString(perCursor
                        .getColumnIndex("phone")));
                person.setId(perCursor.getInt(perCursor.getColumnIndex("id")));
                perList.add(person);
            }
            perCursor.close();

            helper.close();
        }
        // Location is set up only when a network is connected, so mLocClient can stay null, and
        // onDestroy checks for that. A scan span of 1000 ms asks for repeated fixes, not a single
        // one.
        if (SystemConfing.isNetworkConnected(this)) {
            mLocClient = new LocationClient(this); // 声明LocationClient类
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
            option.setAddrType("all");// 返回的定位结果包含地址信息
            option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
            option.setProdName("cigapp");// 设置产品线名称
            mLocClient.setLocOption(option);
            // The client starts only in create mode, so an existing record's address is never
            // overwritten by a location fix.
            if (isCreate) {
                mLocClient.start();
                addEditView.setHint("正在定位....");
            }
        }

        // Each stored car number is split at its first character. That character goes on the
        // abbreviation button and the rest goes in the number field, and saving joins the two back
        // together. For example, a stored number of abbreviation plus "A1234" shows the
        // abbreviation on the button and "A1234" in the field.
        if (carList != null && carList.size() > 0) {
            for (final RecordCar car : carList) {
                String carNum = car.getCarNum();
                String head = carNum.substring(0, 1);
                final View view = inflate.inflate(R.layout.spot_car_item, null);
                // The tag carries the loaded RecordCar, so the delete and save code can get the
                // entity, with its id, back from the view.
                view.setTag(car);
                final Button nameEditView = (Button) view
                        .findViewById(R.id.spot_short_button);
                nameEditView.setText(carNum.substring(0, 1));
                nameEditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentView = nameEditView;
                        // A new abbreviation is saved like an edited number.
                        if (!changeCarViews.contains(view)) {
                            changeCarViews.add(view);
                        }
                        Intent intent = new Intent(SpotActivity.this,
                                AbbreviationActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
                EditText phoneEditView = (EditText) view
                        .findViewById(R.id.spot_car_num_view);
                // The text is set before the watcher is added, so filling in the loaded value does
                // not mark the row as changed.
                phoneEditView.setText(carNum.substring(1));
                phoneEditView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The contains check keeps each row in the list once, however many edits
                        // it gets, so the car is updated once.
                        if (!changeCarViews.contains(view)) {
                            changeCarViews.add(view);
                        }
                    }
                });

                Button delBtn = (Button) view
                        .findViewById(R.id.spot_delete_button);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tagged entity is queued for deletion. The view also leaves
                        // changeCarViews, so checkChangeData does not update a car that is being
                        // deleted.
                        RecordCar car = (RecordCar) view.getTag();
                        carDelList.add(car);
                        if (changeCarViews.contains(view)) {
                            changeCarViews.remove(view);
                        }
                        carsLayout.removeView(view);
                    }
                });
                carsLayout.addView(view);
            }
        }

        personnelLayout = (LinearLayout) findViewById(R.id.spot_personnel_layout);
        if (perList != null && perList.size() > 0) {
            // Person rows follow the same pattern as the car rows: the tag is the loaded
            // Personnel, watchers are added after the text is set, and a delete moves the entity
            // to perDelList.
            for (Personnel person : perList) {
                final View view = inflate
                        .inflate(R.layout.spot_person_item, null);
                view.setTag(person);
                EditText nameEditView = (EditText) view
                        .findViewById(R.id.name_edit_view);
                nameEditView.setText(person.getName());
                nameEditView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An edit to either the name or the phone marks the row once, for the
                        // update in checkChangeData.
                        if (!changePerViews.contains(view)) {
                            changePerViews.add(view);
                        }
                    }
                });
                EditText phoneEditView = (EditText) view
                        .findViewById(R.id.spot_phone_view);
                phoneEditView.setText(person.getPhone());
                phoneEditView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!changePerViews.contains(view)) {
                            changePerViews.add(view);
                        }
                    }
                });
                Button delBtn = (Button) view
                        .findViewById(R.id.spot_delete_view);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Personnel person = (Personnel) view.getTag();

                        // The entity is queued for deletion and taken out of the changed list, so
                        // it is not sent both as an update and as a delete.
                        perDelList.add(person);
                        if (changePerViews.contains(view)) {
                            changePerViews.remove(view);
                        }
                        personnelLayout.removeView(view);
                    }
                });

                personnelLayout.addView(view);
            }
        }

        ImageView personAddView = (ImageView) findViewById(R.id.personnel_add_view);
        // New person rows go at index 0, above the loaded ones. They have no tag, so deleting one
        // only removes the view from the layout and from personAddViews, with nothing queued for
        // the database.
        personAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final View view = inflate
                        .inflate(R.layout.spot_person_item, null);
                personAddViews.add(view);

                Button delBtn = (Button) view
                        .findViewById(R.id.spot_delete_view);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        personnelLayout.removeView(view);
                        personAddViews.remove(view);
                    }
                });
                personnelLayout.addView(view, 0);
            }
        });
        ImageView carAddView = (ImageView) findViewById(R.id.car_add_view);
        carAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // New car rows also go at the top. Their abbreviation button opens
                // AbbreviationActivity with request 1, and the result is written through
                // currentView.
                final View view = inflate.inflate(R.layout.spot_car_item, null);
                carAddViews.add(view);
                final Button nameEditView = (Button) view
                        .findViewById(R.id.spot_short_button);
                nameEditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentView = nameEditView;
                        Intent intent = new Intent(SpotActivity.this,
                                AbbreviationActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });

                Button delBtn = (Button) view
                        .findViewById(R.id.spot_delete_button);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        carsLayout.removeView(view);
                        carAddViews.remove(view);
                    }
                });
                carsLayout.addView(view, 0);
            }
        });
        // Create mode starts with one blank person row and one blank car row. A blank person row,
        // with both fields empty, and a car row with an empty number are both skipped at save
        // time.
        if (isCreate) {
            final View view = inflate.inflate(R.layout.spot_person_item, null);
            personAddViews.add(view);
            Button delBtn = (Button) view.findViewById(R.id.spot_delete_view);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personnelLayout.removeView(view);
                    personAddViews.remove(view);
                }
            });
            personnelLayout.addView(view, 0);
            final View carView = inflate.inflate(R.layout.spot_car_item, null);
            carAddViews.add(carView);
            final Button nameEditView = (Button) carView
                    .findViewById(R.id.spot_short_button);
            nameEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentView = nameEditView;
                    Intent intent = new Intent(SpotActivity.this,
                            AbbreviationActivity.class);
                    startActivityForResult(intent, 1);
                }
            });

            Button carDelBtn = (Button) carView
                    .findViewById(R.id.spot_delete_button);
            carDelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carsLayout.removeView(carView);
                    carAddViews.remove(carView);
                }
            });
            carsLayout.addView(carView, 0);
        }

        Gallery photoGallery = (Gallery) findViewById(R.id.spot_photo_gallery);
        // Edit mode hands the loaded photo list, which is null when there are none, to the
        // adapter; create mode uses the constructor without a list.
        if (!isCreate) {
            adapter = new PhotoAdapter(this, photoList);
        } else {
            adapter = new PhotoAdapter(this);
        }
        photoGallery.setAdapter(adapter);
        photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only the last position opens the take/pick panel; clicking any other photo does
                // nothing here.
                if (position == adapter.getCount() - 1) {
                    takingLayout.setVisibility(View.VISIBLE);
                }
            }

        });

        photoGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Selecting any item other than the last hides the panel, so it does not
                        // stay open while the user browses photos.
                        if (position != adapter.getCount() - 1) {
                            takingLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        super.initDatas();
    }

    @Override
    protected void onDestroy() {
        // The client exists only when a network was present in initDatas, and it may already have
        // been stopped by the listener, hence both checks.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Handles the date and time pickers, the camera and picker buttons, back and save. Every
     * click, handled here or not, also reaches super.onClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.spot_date_view:
            showDateDialog();
            break;
        case R.id.spot_time_view:
            showTimeDialog();
            break;
        case R.id.taking_button:
            takePhotos();
            break;
        case R.id.selected_button:
            getPhotoPickIntent();
            break;
        case R.id.top_title_back:
            // In edit mode, or in create mode once a save attempt has built the record, back opens
            // SpotViewActivity with the record before finishing. Otherwise it only finishes.
            if (!isCreate || record != null) {
                Intent intent = new Intent(SpotActivity.this,
                        SpotViewActivity.class);
                intent.putExtra("record", record);
                startActivity(intent);
            }
            finish();
            break;
        case R.id.top_title_layout:
            // The save button is disabled while the save runs and enabled again afterwards,
            // whether the save succeeded or returned early on a validation error.
            topTwoBtn.setEnabled(false);
            if (isCreate) {
                dealViewData2Sql();
            } else {
                checkChangeData();
            }
            topTwoBtn.setEnabled(true);
            break;
        }
        super.onClick(view);
    }

    /**
     * 处理添加数据
     */
    private void dealViewData2Sql() {
        // Fields are checked in order: date, then time, then address. The first empty one shows a
        // toast, and nothing is written.
        String dateStr = dateView.getText().toString();
        String timeStr = timeView.getText().toString();
        String addressStr = addEditView.getText().toString();
        if (TextUtils.isEmpty(dateStr)) {
            Toast.makeText(this, "请您选择事故日期", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(timeStr)) {
            Toast.makeText(this, "请您选择事故时间", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(addressStr)) {
            // The record is built only when it does not exist yet, and takes the views' values on
            // every try, so a retry after a failed save keeps the user's corrections.
            if (record == null) {
                record = new Record();
            }
            record.setAccDate(dateStr);
            record.setAccTime(timeStr);
            record.setAddress(addressStr);
            if (slectPoint != null) {
                record.setLat(slectPoint.getLatitudeE6());
                record.setLon(slectPoint.getLongitudeE6());
            }

            List<Personnel> addPerson = new ArrayList<Personnel>();
            // Each new person row is checked in order. A row with both fields empty is skipped.
            // Otherwise the trimmed name and the trimmed phone must not be empty and the phone
            // must pass Contant.isPhoneNO. The first field that fails shakes, shows a toast and
            // ends the whole save before any database write. For example, a name of "  " with an
            // empty phone is not skipped, because the untrimmed name is not empty, so it fails on
            // the name check.
            for (View view : personAddViews) {
                Personnel person = new Personnel();
                EditText nameEditView = (EditText) view
                        .findViewById(R.id.name_edit_view);
                EditText phoneEditView = (EditText) view
                        .findViewById(R.id.spot_phone_view);
                Editable nameText = nameEditView.getText();
                Editable phoneText = phoneEditView.getText();
                String nameStr = nameText.toString();
                String phoneStr = phoneText.toString();
                if (TextUtils.isEmpty(nameStr) && TextUtils.isEmpty(phoneStr)) {
                    continue;
                }

                if (TextUtils.isEmpty(nameStr.trim())) {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    nameEditView.startAnimation(shake);
                    Toast.makeText(this, "姓名不能为空或空格", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (TextUtils.isEmpty(phoneStr.trim())) {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    phoneEditView.startAnimation(shake);
                    Toast.makeText(this, "电话不能为空或空格", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (!Contant.isPhoneNO(phoneStr)) {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    phoneEditView.startAnimation(shake);
                    Toast.makeText(this, "电话格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                person.setName(nameStr);
                person.setPhone(phoneStr);

                addPerson.add(person);
            }

            List<RecordCar> addCar = new ArrayList<RecordCar>();
            // New cars with an empty number are skipped silently, not rejected. Otherwise the
            // abbreviation is put in front of the number and the result uppercased, so a number
            // typed as "ab12" is stored as the abbreviation followed by "AB12".
            for (View view : carAddViews) {
                RecordCar car = new RecordCar();
                Button shortEditView = (Button) view
                        .findViewById(R.id.spot_short_button);
                EditText numEditView = (EditText) view
                        .findViewById(R.id.spot_car_num_view);
                CharSequence shortText = shortEditView.getText();
                Editable numText = numEditView.getText();
                String shortStr = shortText.toString();
                String numStr = numText.toString();
                if (!TextUtils.isEmpty(numStr)) {
                    String carNo = shortStr + numStr;
                    car.setCarNum(carNo.toUpperCase());
                    addCar.add(car);
                }
            }

            // Only photos added through the adapter are written. The record, cars, photos and
            // people go into one addRecord4Tran call, whose boolean result decides between opening
            // the view screen or staying here.
            List<RecordPhoto> addPhoto = adapter.getAddList();
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            boolean successed = dbHelper.addRecord4Tran(record, addCar,
                    addPhoto, addPerson);
            if (successed) {
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SpotActivity.this,
                        SpotViewActivity.class);
                intent.putExtra("record", record);
                startActivity(intent);

                finish();
            } else {
                // On failure the activity stays open with the record and rows untouched, so the
                // user can correct and save again.
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请您填写事故地址", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Results are told apart by request code: 0 is the date, time, address and point, 1 is a car
     * abbreviation, 100 is a camera file, 101 is a picked image and 102 is a camera result with no
     * output file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String dateStr = data.getStringExtra("dateStr");
                String timeStr = data.getStringExtra("timeStr");
                String addressStr = data.getStringExtra("addressStr");
                // A missing lat or lon extra defaults to 0, and a point is built anyway, so the
                // record gets that value at the next save.
                int lat = data.getIntExtra("lat", 0);
                int lon = data.getIntExtra("lon", 0);
                dateView.setText(dateStr);
                timeView.setText(timeStr);
                addEditView.setText(addressStr);
                slectPoint = new GeoPoint(lat, lon);
            }
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("cityName");
                // Writes the chosen abbreviation onto the button of the row that launched the
                // picker; for a loaded row, that button's own click listener has already marked
                // the row as changed.
                currentView.setText(name);
            }
        }

        if (requestCode == 100) {
            // The panel is hidden whether or not the capture succeeded.
            takingLayout.setVisibility(View.GONE);
            if (resultCode == RESULT_OK) {
                // The camera wrote into mPhotoFile through EXTRA_OUTPUT, so the stored path is
                // that file's absolute path.
                String path = mPhotoFile.getAbsolutePath();
                RecordPhoto photo = new RecordPhoto();
                photo.setPath(path);
                adapter.addPhoto(photo);
            } else {
                // takePhotos created this file before opening the camera, so it is removed when
                // the capture is cancelled.
                if (mPhotoFile.exists()) mPhotoFile.delete();
            }

        }

        if (requestCode == 101) {
            takingLayout.setVisibility(View.GONE);
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // getPath returns null when the provider gives no cursor, no DATA column or no
                // row.
                String path = getPath(uri);
                // A provider that gives no file path is read into app data, as the camera's uri is
                // under request 102.
                if (path == null) {
                    try {
                        // The fallback path is a bare name made from the current milliseconds,
                        // saved in app data and not an absolute path; if the stream cannot be
                        // opened, a toast is shown and no photo is added.
                        path = "photodata" + System.currentTimeMillis();
                        PackageUtils.saveToDataData(this, path, getContentResolver().openInputStream(uri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "照片获取失败！", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                RecordPhoto photo = new RecordPhoto();
                photo.setPath(path);
                adapter.addPhoto(photo);
            }
        }

        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // With no EXTRA_OUTPUT, the camera returns either a uri with no extras or a bitmap
                // under the "data" extra. The uri case copies the stream into app data; a
                // FileNotFoundException there is only printed, and no photo is added.
                Bundle bundle = data.getExtras();
                if (null == bundle) {
                    Uri uri = data.getData();
                    try {
                        InputStream is = this.getContentResolver()
                                .openInputStream(uri);
                        String path = "photodata"
                                + System.currentTimeMillis();
                        PackageUtils.saveToDataData(this, path, is);
                        RecordPhoto photo = new RecordPhoto();
                        photo.setPath(path);
                        adapter.addPhoto(photo);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    if (null == bitmap) {
                        Toast.makeText(this, "照片获取失败！", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The returned bitmap is re-encoded as JPEG at quality 70 and saved in app
                    // data under a "photodata" plus milliseconds name, which becomes the photo's
                    // path.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    InputStream is = new ByteArrayInputStream(
                            baos.toByteArray());
                    String path = "photodata"
                            + System.currentTimeMillis();
                    PackageUtils.saveToDataData(this, path, is);
                    RecordPhoto photo = new RecordPhoto();
                    photo.setPath(path);
                    adapter.addPhoto(photo);
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a picked image uri to a file path through the MediaStore DATA column, reading the
     * first row; null when the provider gives no cursor, no such column, no row or no path.
     */
    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to this activity's lifecycle; it asks only for the
        // MediaStore DATA column.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // A column index of -1 or an empty cursor both give null, so the caller falls back to
        // copying the stream.
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    /**
     * 保存修改后的数据
     */
    private void checkChangeData() {
        // Runs the same date, time and address checks as create mode. It then builds one people
        // list and one car list from changed existing rows and new rows, and sends them, along
        // with every deletion list, to updateRecord4Tran in a single call.
        String dateStr = dateView.getText().toString();
        String timeStr = timeView.getText().toString();
        String addressStr = addEditView.getText().toString();

        if (TextUtils.isEmpty(dateStr)) {
            Toast.makeText(this, "请您选择事故日期", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(timeStr)) {
            Toast.makeText(this, "请您选择事故时间", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(addressStr)) {
            if (null == record) {
                record = new Record();
            }
            // As in the create path, the record's date, time and address are always overwritten
            // from the views here.
            record.setAccDate(dateStr);
            record.setAccTime(timeStr);
            record.setAddress(addressStr);
            if (null != slectPoint) {
                record.setLat(slectPoint.getLatitudeE6());
                record.setLon(slectPoint.getLongitudeE6());
            }

            // Changed existing people reuse their tagged Personnel, so the update keeps their ids,
            // and new rows add new entities to the same list. A changed row with both fields
            // cleared is left out of the list, not queued for deletion.
            List<Personnel> perList = new ArrayList<Personnel>();
            if (changePerViews.size() > 0) {
                for (View view : changePerViews) {
                    Log.i(view.toString());
                    Personnel person = (Personnel) view.getTag();
                    EditText nameEditView = (EditText) view
                            .findViewById(R.id.name_edit_view);
                    EditText phoneEditView = (EditText) view
                            .findViewById(R.id.spot_phone_view);
                    Editable nameText = nameEditView.getText();
                    Editable phoneText = phoneEditView.getText();
                    String nameStr = nameText.toString();
                    String phoneStr = phoneText.toString();
                    if (TextUtils.isEmpty(nameStr)
                            && TextUtils.isEmpty(phoneStr)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(nameStr.trim())) {
                        Animation shake = AnimationUtils.loadAnimation(this,
                                R.anim.shake);
                        nameEditView.startAnimation(shake);
                        Toast.makeText(this, "姓名不能为空或空格", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else if (TextUtils.isEmpty(phoneStr.trim())) {
                        Animation shake = AnimationUtils.loadAnimation(this,
                                R.anim.shake);
                        phoneEditView.startAnimation(shake);
                        Toast.makeText(this, "电话不能为空或空格", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else if (!Contant.isPhoneNO(phoneStr)) {
                        Animation shake = AnimationUtils.loadAnimation(this,
                                R.anim.shake);
                        phoneEditView.startAnimation(shake);
                        Toast.makeText(this, "电话格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    person.setName(nameStr);
                    person.setPhone(phoneStr);
                    perList.add(person);
                }
            }
            for (View view : personAddViews) {
                Personnel person = new Personnel();
                EditText nameEditView = (EditText) view
                        .findViewById(R.id.name_edit_view);
                EditText phoneEditView = (EditText) view
                        .findViewById(R.id.spot_phone_view);
                Editable nameText = nameEditView.getText();
                Editable phoneText = phoneEditView.getText();
                String nameStr = nameText.toString();
                String phoneStr = phoneText.toString();
                if (TextUtils.isEmpty(nameStr) && TextUtils.isEmpty(phoneStr)) {
                    continue;
                }

                if (TextUtils.isEmpty(nameStr.trim())) {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    nameEditView.startAnimation(shake);
                    Toast.makeText(this, "姓名不能为空或空格", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (TextUtils.isEmpty(phoneStr.trim())) {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    phoneEditView.startAnimation(shake);
                    Toast.makeText(this, "电话不能为空或空格", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (!Contant.isPhoneNO(phoneStr)) {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    phoneEditView.startAnimation(shake);
                    Toast.makeText(this, "电话格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                person.setName(nameStr);
                person.setPhone(phoneStr);

                perList.add(person);
            }

            List<RecordCar> carList = new ArrayList<RecordCar>();
            // A changed existing car with an empty number aborts the save with a shake and a
            // toast, while a new car row with an empty number is just skipped below.
            if (changeCarViews.size() > 0) {
                for (View view : changeCarViews) {
                    RecordCar car = (RecordCar) view.getTag();
                    Button shortEditView = (Button) view
                            .findViewById(R.id.spot_short_button);
                    EditText numEditView = (EditText) view
                            .findViewById(R.id.spot_car_num_view);
                    CharSequence shortText = shortEditView.getText();
                    Editable numText = numEditView.getText();
                    String shortStr = shortText.toString();
                    String numStr = numText.toString();
                    if (!TextUtils.isEmpty(numStr)) {
                        String carNo = shortStr + numStr;
                        car.setCarNum(carNo.toUpperCase());
                        carList.add(car);
                    } else {
                        Animation shake = AnimationUtils.loadAnimation(this,
                                R.anim.shake);
                        numEditView.startAnimation(shake);
                        Toast.makeText(this, "车牌号不能为空或空格", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
            }

            for (View view : carAddViews) {
                RecordCar car = new RecordCar();
                Button shortEditView = (Button) view
                        .findViewById(R.id.spot_short_button);
                EditText numEditView = (EditText) view
                        .findViewById(R.id.spot_car_num_view);
                CharSequence shortText = shortEditView.getText();
                Editable numText = numEditView.getText();
                String shortStr = shortText.toString();
                String numStr = numText.toString();
                if (!TextUtils.isEmpty(numStr)) {
                    String carNo = shortStr + numStr;
                    car.setCarNum(carNo.toUpperCase());
                    carList.add(car);
                }
            }

            // Photo adds and deletes come from the adapter, and car and person deletions come from
            // the fields filled by the delete buttons.
            List<RecordPhoto> photoList = adapter.getAddList();
            List<RecordPhoto> photoDelList = adapter.getDelList();
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            boolean successed = dbHelper.updateRecord4Tran(record, carList,
                    photoList, perList, carDelList, photoDelList, perDelList);
            if (successed) {
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SpotActivity.this,
                        SpotViewActivity.class);
                intent.putExtra("record", record);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请您填写事故地址", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照获取照片
     */
    private void takePhotos() {
        // Without an SD card, the camera opens with no output file under request 102, and the
        // image comes back in the result intent. Otherwise a file is made first and its uri is
        // passed as EXTRA_OUTPUT under request 100.
        if (!PackageUtils.ExistSDCard()) {
            Log.e("no has ExistSDCard");
            Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(captureIntent, 102);
        } else {
            try {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE, null);
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();// 创建照片的储存目录
                }
                // The file is created before the camera opens so that it has a path to write into;
                // if createNewFile throws, the exception is printed and the camera is not opened.
                mPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
                if (!mPhotoFile.exists()) {
                    mPhotoFile.createNewFile();// 创建文件
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mPhotoFile));
                startActivityForResult(intent, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 这个方法是用来获取选择存储中图片的
     */
    private void getPhotoPickIntent() {
        // Opens a content picker for any image type under request 101; the result is resolved to a
        // file path, or copied into app data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * 用当前时间给所拍照片命名
     */
    private String getPhotoFileName() {
        // The quoted 'IMG' is a literal, so a photo taken at 14:03:09 gets a name ending in
        // "_140309.jpg" after the date digits.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 显示DatePickerDialog
     */
    private void showDateDialog() {
        // The dialog starts at today, not at the date shown, and the chosen date is written back
        // in the same zero-padded year-month-day form used in initViews.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                            int month, int day) {
                        String monthStr;
                        // DatePicker months are zero-based like Calendar, so month 8 becomes "09".
                        if ((month + 1) < 10) {
                            monthStr = "0" + (month + 1);
                        } else {
                            monthStr = "" + (month + 1);
                        }
                        String dayStr;
                        if (day < 10) {
                            dayStr = "0" + day;
                        } else {
                            dayStr = "" + day;
                        }
                        dateView.setText(year + "-" + monthStr + "-" + dayStr);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 显示TimePickerDialog
     */
    private void showTimeDialog() {
        // The last argument turns on 24-hour mode, matching the HH:mm form shown. The dialog opens
        // at the current time, not at the time shown.
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker,
                            int hourOfDay, int minute) {
                        String hourStr;
                        if (hourOfDay < 10) {
                            hourStr = "0" + hourOfDay;
                        } else {
                            hourStr = "" + hourOfDay;
                        }
                        String minuteStr;
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = "" + minute;
                        }
                        timeView.setText(hourStr + ":" + minuteStr);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        dialog.show();
    }

    /**
     * 实现实位回调监听
     */
    private class MyLocationListenner implements BDLocationListener {
        /**
         * Each callback counts toward the limit. On the fourth, the hint shows a failure message
         * and the client stops, but that same callback is still processed below, so a valid fix
         * can still fill the address.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            autoLocationCount++;
            Log.e("autoLocationCount=" + autoLocationCount);
            if (autoLocationCount > 3) {
                addEditView.setHint("定位失败，请输入地址");
                mLocClient.stop();
            }

            // A null result asks for another fix only while the client is still started, so a
            // client stopped by the limit above is not asked again.
            if (location == null) {
                if (mLocClient != null && mLocClient.isStarted()) {
                    mLocClient.requestLocation();
                }
            } else {
                // Only GPS and network fixes are used. Coordinates are scaled to microdegrees and
                // truncated by the int cast, so a latitude of 39.9 becomes 39900000.
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String cityName = location.getCity();
                    slectPoint = new GeoPoint((int) (latitude * 1e6),
                            (int) (longitude * 1e6));
                    // A fix with no address text leaves the field empty, with a hint to type one,
                    // but the point is still kept for saving.
                    if (!TextUtils.isEmpty(location.getAddrStr())) {
                        addEditView.setText(location.getAddrStr());
                    } else {
                        addEditView.setHint("定位失败，请输入地址");
                    }
                    // The client stops after the first usable fix, so the address is filled in
                    // once and later fixes do not overwrite the user's edits.
                    mLocClient.stop();
                    Log.i("latitude=" + latitude + "   longitude="
                            + longitude + "   cityName=" + cityName
                            + "  location.getAddrStr()="
                            + location.getAddrStr());
                } else {
                    Log.i("location.getLocType()=" + location.getLocType());
                    // Any other fix type asks again while the client runs, and counts toward the
                    // limit of three.
                    if (mLocClient != null && mLocClient.isStarted()) {
                        Log.i("mLocClient.requestLocation()");
                        mLocClient.requestLocation();
                    }
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
}
