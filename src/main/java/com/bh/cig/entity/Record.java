/*
 * An accident record that can be passed between screens as a Parcelable, for example as an Intent
 * extra; the parcel carries all six fields.
 */
package com.bh.cig.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An accident record (table record). lat and lon are micro-degrees (E6).
 */
public class Record implements Parcelable {

	private int id;
	private String accDate;
	private String accTime;
	private String address;
	/**
	 * E6 means degrees times one million, so a latitude of 39.9 degrees is stored as 39900000.
	 */
	private long lat;
	private long lon;

	public Record() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccDate() {
		return accDate;
	}

	public void setAccDate(String accDate) {
		this.accDate = accDate;
	}

	public String getAccTime() {
		return accTime;
	}

	public void setAccTime(String accTime) {
		this.accTime = accTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getLat() {
		return lat;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public long getLon() {
		return lon;
	}

	public void setLon(long lon) {
		this.lon = lon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as an int, three strings, then two longs; createFromParcel must read
		// them in the same order and types, so a new field has to be added to both.
		dest.writeInt(id);
		dest.writeString(accDate);
		dest.writeString(accTime);
		dest.writeString(address);
		dest.writeLong(lat);
		dest.writeLong(lon);
	}

	/**
	 * Android finds the creator through this public static field named CREATOR when it rebuilds a
	 * Record from a parcel.
	 */
	public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
		@Override
		public Record createFromParcel(Parcel source) {
			Record record = new Record();
			record.id = source.readInt();
			record.accDate = source.readString();
			record.accTime = source.readString();
			record.address = source.readString();
			record.lat = source.readLong();
			record.lon = source.readLong();
			return record;
		}

		@Override
		public Record[] newArray(int size) {
			return new Record[size];
		}
	};
}
