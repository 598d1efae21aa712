/*
 * Holds a gift's id and name, both fixed at construction, plus a mutable flag saying whether the
 * gift is picked to be sent.
 */
package com.renvovia.optlar.models;

public class Gift {

	private int mId;
	/**
	 * Lower-cased, the name is also the gift's drawable name.
	 */
	private String mName;
	private boolean mSelectedToSend;

	public Gift(int id, String name, boolean selectedToSend) {
		mId = id;
		mName = name;
		mSelectedToSend = selectedToSend;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public boolean isSelectedToSend() {
		return mSelectedToSend;
	}

	public void setSelectedToSend(boolean selectedToSend) {
		mSelectedToSend = selectedToSend;
	}
}
