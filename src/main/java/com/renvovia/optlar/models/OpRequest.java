/*
 * Holds one person from a trust request or a trusted list: ids, age, name, gender, image,
 * location, creation text and a banned flag. The fields are package-private, so code in the same
 * package can read and write them without the accessors.
 */
package com.renvovia.optlar.models;

/**
 * One trust request, or one entry of the trusted list. A missing image or location is the string
 * "empty".
 */
public class OpRequest {
    int mId;
    /**
     * A separate id from mId, each with its own getter and setter.
     */
    int mProfile_id;
    int mAge;
    /**
     * Can be set but has no getter, so only code in this package can read it.
     */
    boolean mBanned;
    String mName;
    String mGender;
    String mImage;
    String mLocation;
    /**
     * Kept as the text it was set with; nothing here parses it.
     */
    String mCreated_at;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getProfile_id() {
        return mProfile_id;
    }

    public void setProfile_id(int profile_id) {
        mProfile_id = profile_id;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public void setBanned(boolean banned) {
        mBanned = banned;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getCreated_at() {
        return mCreated_at;
    }

    public void setCreated_at(String created_at) {
        mCreated_at = created_at;
    }
}
