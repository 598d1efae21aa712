/*
 * Mutable holder for a short user profile: id, user name, small image, age, location, online flag,
 * image count, match count and a vip flag. Each getter returns its field exactly as set.
 */
package com.renvovia.optlar.models;

public class SmallProfile {

	private int mId;
	private String mUserName;
	private String mSmallImage;
    /**
     * Primitive int, so an unset age reads 0 rather than null.
     */
    private int mAge;
    private String mLocation;
	private boolean mOnline;
	private int mImagesCount;
	private int mMatchCount;

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public int getMatchCount() {
        return mMatchCount;
    }

    public void setMatchCount(int matchCount) {
        mMatchCount = matchCount;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    /**
     * Unlike the primitive mOnline, this is a Boolean wrapper that is null until set. Unboxing it
     * unset throws NullPointerException.
     */
    Boolean vip;

	public int getImagesCount() {
		return mImagesCount;
	}

	public void setImagesCount(int imagesCount) {
		mImagesCount = imagesCount;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getSmallImage() {
		return mSmallImage;
	}

	public void setSmallImage(String smallImage) {
		this.mSmallImage = smallImage;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnline(boolean online) {
		this.mOnline = online;
	}
}
