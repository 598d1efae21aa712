/*
 * Carries a country's id and name between Android components as a Parcel. writeToParcel writes
 * them, and the private constructor reads them back through CREATOR.
 */
package com.renvovia.optlar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Public no-argument constructor for building a country field by field. The Parcel constructor
	 * is reachable only through CREATOR.
	 */
	public Country() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match Country(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	/**
	 * Reads id and then name, the order writeToParcel wrote them. A null name comes back as null.
	 */
	private Country(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		@Override
		public Country createFromParcel(Parcel source) {
			return new Country(source);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
