package com.renvovia.optlar.models;

import org.json.JSONArray;

public class Album {

	private int id;
	private String name;
	private int images_count;
	/**
	 * The string "empty" when the album has no main image.
	 */
	private String main_image;
	/**
	 * Held as raw JSONArray of {id, confirmed, url, owner, voter}.
	 */
	private JSONArray album_images;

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

	public int getImages_count() {
		return images_count;
	}

	public void setImages_count(int images_count) {
		this.images_count = images_count;
	}

	public String getMain_image() {
		return main_image;
	}

	public void setMain_image(String main_image) {
		this.main_image = main_image;
	}

	public JSONArray getAlbum_images() {
		return album_images;
	}

	public void setAlbum_images(JSONArray album_images) {
		this.album_images = album_images;
	}
}
