/*
 * Holds a relationship goal with an id plus long and short labels, and lets it travel as a Parcel.
 * writeToParcel writes id, longName and shortName in that order. The private constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package com.renvovia.optlar.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A relationship goal, shown as a checkbox. is_check is never parceled, so a copy rebuilt from a
 * Parcel starts unchecked.
 */
public class MainRelation implements Parcelable {

	private int id;
	private String longName;
	private String shortName;
	private boolean is_check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public boolean isIs_check() {
		return is_check;
	}

	public void setIs_check(boolean is_check) {
		this.is_check = is_check;
	}

	/**
	 * Public no-argument constructor, so items can be built field by field with the setters before
	 * they are shown or parceled.
	 */
	public MainRelation() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match MainRelation(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.longName);
		dest.writeString(this.shortName);
	}

	private MainRelation(Parcel in) {
		this.id = in.readInt();
		this.longName = in.readString();
		this.shortName = in.readString();
	}

	/**
	 * createFromParcel rebuilds one item at a time, and newArray sizes the arrays used when a list
	 * of items is read back.
	 */
	public static final Parcelable.Creator<MainRelation> CREATOR = new Parcelable.Creator<MainRelation>() {
		@Override
		public MainRelation createFromParcel(Parcel source) {
			return new MainRelation(source);
		}

		@Override
		public MainRelation[] newArray(int size) {
			return new MainRelation[size];
		}
	};
}
