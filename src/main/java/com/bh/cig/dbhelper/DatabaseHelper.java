/*
 * Opens one SQLite database whose name and version come from Constant. onCreate builds nine tables
 * and seeds the plate abbreviations. The select, insert, update and delete helpers pass straight
 * to the readable or writable database. The three 4Tran methods write an accident record together
 * with its child rows. Child rows link to their record through accident_id, which the helpers take
 * from the record's id and never from the child objects. Each 4Tran method commits only when every
 * step finishes; a thrown SQLException rolls all of it back and yields false.
 */
package com.bh.cig.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bh.cig.entity.Personnel;
import com.bh.cig.entity.Record;
import com.bh.cig.entity.RecordCar;
import com.bh.cig.entity.RecordPhoto;
import com.bh.framework.common.Constant;

import java.util.List;

/**
 * The app's local database: cities, plate abbreviations, insurance companies, downloaded manuals,
 * accident records with their cars, photos and people, and favourite dealers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Plate abbreviation of each province, municipality and region of mainland China
	 * ({city_name, province_short}), filled into licence_plate when the database is created.
	 */
	private static final String[][] LICENCE_PLATES = {
		{ "北京", "京" }, { "天津", "津" }, { "河北", "冀" }, { "山西", "晋" }, { "内蒙古", "蒙" },
		{ "辽宁", "辽" }, { "吉林", "吉" }, { "黑龙江", "黑" }, { "上海", "沪" }, { "江苏", "苏" },
		{ "浙江", "浙" }, { "安徽", "皖" }, { "福建", "闽" }, { "江西", "赣" }, { "山东", "鲁" },
		{ "河南", "豫" }, { "湖北", "鄂" }, { "湖南", "湘" }, { "广东", "粤" }, { "广西", "桂" },
		{ "海南", "琼" }, { "重庆", "渝" }, { "四川", "川" }, { "贵州", "贵" }, { "云南", "云" },
		{ "西藏", "藏" }, { "陕西", "陕" }, { "甘肃", "甘" }, { "青海", "青" }, { "宁夏", "宁" },
		{ "新疆", "新" } };

	/**
	 * When the stored version is lower than the one passed here, SQLiteOpenHelper calls onUpgrade
	 * on first open.
	 */
	public DatabaseHelper(Context context) {
		super(context, Constant.DATEBASE_NAME, null, Constant.DATEBASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created, so tables added here later never
		// reach devices that already have the file unless onUpgrade creates them.
		db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, city_name TEXT, is_hot INTEGER, belong INTEGER)");
		db.execSQL("CREATE TABLE licence_plate (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT, province_short TEXT)");
		db.execSQL("CREATE TABLE company (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT)");
		// user_notebook and favorite have no primary key, so they accept duplicate rows.
		db.execSQL("CREATE TABLE user_notebook (car_name TEXT, book_url TEXT)");
		db.execSQL("CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, acc_date TEXT, acc_time TEXT, address TEXT, lat INTEGER, lon INTEGER)");
		// The child tables point at record.id through accident_id with no declared foreign key, so
		// removing a record does not remove its children by itself; deleteRecord4Tran does that.
		db.execSQL("CREATE TABLE record_car (id INTEGER PRIMARY KEY AUTOINCREMENT, accident_id INTEGER, car_num TEXT)");
		db.execSQL("CREATE TABLE record_photo (id INTEGER PRIMARY KEY AUTOINCREMENT, accident_id INTEGER, path TEXT)");
		db.execSQL("CREATE TABLE personnel (id INTEGER PRIMARY KEY AUTOINCREMENT, accident_id INTEGER, name TEXT, phone TEXT)");
		db.execSQL("CREATE TABLE favorite (shop_id TEXT, uid TEXT, s_time INTEGER)");
		// Seeds 31 rows in array order, so on a fresh database _id runs from 1 for 北京 to 31 for
		// 新疆.
		for (String[] plate : LICENCE_PLATES) {
			ContentValues values = new ContentValues();
			values.put("city_name", plate[0]);
			values.put("province_short", plate[1]);
			db.insert("licence_plate", null, values);
		}
	}

	/**
	 * Empty, so a version bump leaves the existing tables and data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** All rows of table; columns null means all columns. */
	public Cursor select(String table, String[] columns) {
		// The caller owns the returned Cursor and must close it.
		return getReadableDatabase().query(table, columns, null, null, null, null, null);
	}

	/** All rows of table in the given ORDER BY order. */
	public Cursor select(String table, String[] columns, String orderBy) {
		return getReadableDatabase().query(table, columns, null, null, null, null, orderBy);
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs) {
		// The selection uses ? placeholders filled in order from selectionArgs, for example "id =
		// ?" with {"3"}.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, null);
	}

	public Cursor select(boolean distinct, String table, String[] columns) {
		// With distinct true, identical rows collapse into one, which matters for keyless tables
		// such as favorite.
		return getReadableDatabase().query(distinct, table, columns, null, null, null, null, null, null);
	}

	/** Returns the new row id, or -1 on failure. */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed; a null whereClause updates every row.
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	/** Returns the number of rows deleted. */
	public int delete(String table, String whereClause, String[] whereArgs) {
		// A null whereClause deletes every row of the table.
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * Saves a new record and its cars, photos and people in one transaction. On success the new
	 * id is stored in record.
	 */
	public boolean addRecord4Tran(Record record, List<RecordCar> cars, List<RecordPhoto> photos,
			List<Personnel> persons) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The new row id becomes accident_id for every child row; it is cast to int to match
			// Record's int id.
			int id = (int) db.insertOrThrow("record", null, recordValues(record));
			// If any child insert fails it throws, which skips setTransactionSuccessful, so the
			// record row is rolled back too.
			for (RecordCar car : cars) {
				db.insertOrThrow("record_car", null, carValues(car, id));
			}
			for (RecordPhoto photo : photos) {
				db.insertOrThrow("record_photo", null, photoValues(photo, id));
			}
			for (Personnel person : persons) {
				db.insertOrThrow("personnel", null, personValues(person, id));
			}
			db.setTransactionSuccessful();
			// The id is copied into record only after the transaction is marked successful, so a
			// failed save leaves record's id unchanged.
			record.setId(id);
			return true;
		} catch (SQLException e) {
			// Only SQLException is caught. Other exceptions, such as one from a null list, still
			// pass through finally, which ends the transaction without committing.
			e.printStackTrace();
			return false;
		} finally {
			// Commits when marked successful and rolls back otherwise; it runs before the return
			// value reaches the caller.
			db.endTransaction();
		}
	}

	/**
	 * Updates record in one transaction: cars and people with an id are updated, those without
	 * (id 0) are added; photos are added; the three delete lists are removed by id.
	 */
	public boolean updateRecord4Tran(Record record, List<RecordCar> cars, List<RecordPhoto> photos,
			List<Personnel> persons, List<RecordCar> delCars, List<RecordPhoto> delPhotos,
			List<Personnel> delPersons) {
		SQLiteDatabase db = getWritableDatabase();
		// The id comes from record, so record must already be stored, for example by
		// addRecord4Tran.
		int id = record.getId();
		db.beginTransaction();
		try {
			db.update("record", recordValues(record), "id = ?", new String[] { id + "" });
			for (RecordCar car : cars) {
				// For a record with id 5, a car with id 0 gets a new row with accident_id 5, while
				// a car with id 12 has row 12 rewritten.
				save(db, "record_car", car.getId(), carValues(car, id));
			}
			for (RecordPhoto photo : photos) {
				// Photos are always inserted, so only new photos belong in this list; passing an
				// already stored photo adds a second row.
				db.insertOrThrow("record_photo", null, photoValues(photo, id));
			}
			for (Personnel person : persons) {
				save(db, "personnel", person.getId(), personValues(person, id));
			}
			// The deletes run after the saves, so an item placed in both a save list and a delete
			// list ends up deleted.
			for (RecordCar car : delCars) {
				db.delete("record_car", "id = ?", new String[] { car.getId() + "" });
			}
			for (RecordPhoto photo : delPhotos) {
				db.delete("record_photo", "id = ?", new String[] { photo.getId() + "" });
			}
			for (Personnel person : delPersons) {
				db.delete("personnel", "id = ?", new String[] { person.getId() + "" });
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/** Deletes the records and their cars, photos and people in one transaction. */
	public boolean deleteRecord4Tran(int[] recordIds) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Each id removes its record and every car, photo and person whose accident_id
			// matches. An id with no rows is not an error, and an empty array commits nothing and
			// still returns true.
			for (int id : recordIds) {
				// One args array serves all four deletes because each filters on the same id
				// value.
				String[] args = new String[] { id + "" };
				db.delete("record", "id = ?", args);
				db.delete("record_car", "accident_id = ?", args);
				db.delete("record_photo", "accident_id = ?", args);
				db.delete("personnel", "accident_id = ?", args);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/** Updates the row with this id, or adds it when the id is 0 (not saved yet). */
	private static void save(SQLiteDatabase db, String table, int rowId, ContentValues values) {
		// AUTOINCREMENT ids start at 1, so an id of 0 never names a stored row. If no row has the
		// given id, update reports nothing, whereas a failed insert throws and rolls back the
		// caller's transaction.
		if (rowId != 0) {
			db.update(table, values, "id = ?", new String[] { rowId + "" });
		} else {
			db.insertOrThrow(table, null, values);
		}
	}

	/**
	 * id is left out, so insert assigns a new key and update keeps the existing one.
	 */
	private ContentValues recordValues(Record record) {
		ContentValues values = new ContentValues();
		values.put("acc_date", record.getAccDate());
		values.put("acc_time", record.getAccTime());
		values.put("address", record.getAddress());
		values.put("lat", record.getLat());
		values.put("lon", record.getLon());
		return values;
	}

	/**
	 * accident_id comes from the parameter and not from the car, so the car always attaches to the
	 * record being saved.
	 */
	private ContentValues carValues(RecordCar car, int accidentId) {
		ContentValues values = new ContentValues();
		values.put("accident_id", accidentId);
		values.put("car_num", car.getCarNum());
		return values;
	}

	private ContentValues photoValues(RecordPhoto photo, int accidentId) {
		ContentValues values = new ContentValues();
		values.put("accident_id", accidentId);
		values.put("path", photo.getPath());
		return values;
	}

	private ContentValues personValues(Personnel person, int accidentId) {
		ContentValues values = new ContentValues();
		values.put("accident_id", accidentId);
		values.put("name", person.getName());
		values.put("phone", person.getPhone());
		return values;
	}
}
