/*
 * Carries a city with its country id between Android components as a Parcel. writeToParcel and the
 * private Parcel constructor handle id, name and country_id in the same order. The platform
 * rebuilds the object through CREATOR.
 */
package com.renvovia.optlar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

	private int id;
	private String name;
	private int country_id;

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

	public int getCountry_id() {
		return country_id;
	}

	public void setCountry_id(int country_id) {
		this.country_id = country_id;
	}

	public City() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match City(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.country_id);
	}

	/**
	 * Reading out of the written order would swap id and country_id or misread the name.
	 */
	private City(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.country_id = in.readInt();
	}

	/**
	 * Parcelable looks this field up by name, so it must stay public, static and called CREATOR.
	 */
	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
