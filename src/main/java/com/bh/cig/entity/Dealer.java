/*
 * Holds one dealer with contact data, map coordinates and a favourite flag and time. Parcelable
 * carries it across process boundaries: writeToParcel writes a fixed sequence of fields, and
 * CREATOR reads them back in that same sequence into a fresh Dealer.
 */
package com.bh.cig.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dealer from the dealer list. Parcelable so lists of dealers can travel in Intents.
 */
public class Dealer implements Parcelable {

	private String id;
	private String name;
	private String address;
	private String phone;
	private String fax;
	private String homePhone;
	private double latitude;
	private double longitude;
	private int isFavorite;
	private long favoriteTime;
	private int code;
	private String errorMsg;

	public Dealer() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public long getFavoriteTime() {
		return favoriteTime;
	}

	public void setFavoriteTime(long favoriteTime) {
		this.favoriteTime = favoriteTime;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly. phone, fax, homePhone and errorMsg
		// are not written, so an unparcelled copy has them null.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(isFavorite);
		dest.writeLong(favoriteTime);
		dest.writeInt(code);
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild Dealer objects;
	 * renaming it breaks unparcelling.
	 */
	public static final Parcelable.Creator<Dealer> CREATOR = new Parcelable.Creator<Dealer>() {
		@Override
		public Dealer createFromParcel(Parcel source) {
			Dealer dealer = new Dealer();
			// Reads straight into the private fields, which the anonymous class may do because it
			// sits inside Dealer. Each read must use the same type as the write in that position,
			// for example readDouble for latitude.
			dealer.id = source.readString();
			dealer.name = source.readString();
			dealer.address = source.readString();
			dealer.latitude = source.readDouble();
			dealer.longitude = source.readDouble();
			dealer.isFavorite = source.readInt();
			dealer.favoriteTime = source.readLong();
			dealer.code = source.readInt();
			return dealer;
		}

		@Override
		public Dealer[] newArray(int size) {
			// Used when a Dealer array is unparcelled; its slots start null.
			return new Dealer[size];
		}
	};
}
