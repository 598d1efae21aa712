package com.renvovia.optlar.models;

public class LargeProfile {

	private int mId;
	private String mUserName;
	private String mSmallImage;
	private int mAge;
	private String mCountry;
	private String mCity;
	private String mGender;
	private String mLookingFor;
	/**
	 * Kept as text: the list shows it as is and parses it to an int.
	 */
	private String mMatchCount;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getSmallImage() {
		return mSmallImage;
	}

	public void setSmallImage(String smallImage) {
		mSmallImage = smallImage;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		mAge = age;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public void setCity(String city) {
		mCity = city;
	}

	/**
	 * "empty" when the country was set to "empty" (no country or city), else "city, country".
	 */
	public String getLocation() {
		if ("empty".equals(mCountry)) {
			return "empty";
		}
		return mCity.isEmpty() ? mCountry : mCity + ", " + mCountry;
	}

	public String getMatchCount() {
		return mMatchCount;
	}

	public void setMatchCount(String matchCount) {
		mMatchCount = matchCount;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getLookingFor() {
		return mLookingFor;
	}

	public void setLookingFor(String lookingFor) {
		mLookingFor = lookingFor;
	}
}
