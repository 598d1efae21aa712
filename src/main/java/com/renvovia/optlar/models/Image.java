/*
 * Image record that Android can pass between components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order. They carry only id,
 * votes_count, image_url, the three boolean flags, album_title and album_id. An Image rebuilt from
 * a parcel therefore comes back with inview and album_is_main null and main_index 0.
 */
package com.renvovia.optlar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable{

	private int id;
	private int votes_count;
	private String image_url;

	/**
	 * Boolean wrappers rather than primitives, so these are null until set, and unboxing them
	 * unset throws NullPointerException. Neither is written to the parcel.
	 */
	Boolean inview;
	Boolean album_is_main;

	public Boolean getAlbum_is_main() {
		return album_is_main;
	}

	public void setAlbum_is_main(Boolean album_is_main) {
		this.album_is_main = album_is_main;
	}

	public Boolean getInview() {
		return inview;
	}

	public void setInview(Boolean inview) {
		this.inview = inview;
	}

	/**
	 * Not parceled either, so it resets to 0 after the object crosses a Parcel.
	 */
	private int main_index;

	public int getMain_index() {
		return main_index;
	}

	public void setMain_index(int main_index) {
		this.main_index = main_index;
	}

	private boolean confirmed;
	private boolean owner;
	private boolean voter;
	private String album_title;
	private int album_id;

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public void setAlbum_title(String album_title) {
		this.album_title = album_title;
	}

	/**
	 * Returns the same CREATOR instance Android uses to rebuild Images.
	 */
	public static Creator<Image> getCREATOR() {
		return CREATOR;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVotes_count() {
		return votes_count;
	}

	public void setVotes_count(int votes_count) {
		this.votes_count = votes_count;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public boolean isVoter() {
		return voter;
	}

	public void setVoter(boolean voter) {
		this.voter = voter;
	}


	public Image() {
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the reads in Image(Parcel) exactly, because a Parcel has no
		// field names. Adding a field means adding it at the same position in both places.
		dest.writeInt(this.id);
		dest.writeInt(this.votes_count);
		dest.writeString(this.image_url);
		// Parcel has no boolean write here, so each flag goes out as one byte, 1 for true and 0
		// for false.
		dest.writeByte(confirmed ? (byte) 1 : (byte) 0);
		dest.writeByte(owner ? (byte) 1 : (byte) 0);
		dest.writeByte(voter ? (byte) 1 : (byte) 0);
		dest.writeString(this.album_title);
		dest.writeInt(this.album_id);
	}

	/**
	 * Reads fields in the order writeToParcel wrote them. Any nonzero byte becomes true.
	 */
	private Image(Parcel in) {
		this.id = in.readInt();
		this.votes_count = in.readInt();
		this.image_url = in.readString();
		this.confirmed = in.readByte() != 0;
		this.owner = in.readByte() != 0;
		this.voter = in.readByte() != 0;
		this.album_title = in.readString();
		this.album_id = in.readInt();
	}

	/**
	 * Android looks up this static field by name to create Images and Image arrays from parcels,
	 * so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel source) {
			return new Image(source);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
