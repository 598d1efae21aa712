/*
 * Holds one answer option of a question: its id, name, the cheched and main flags, and the
 * question id. The question id can be set but has no getter.
 */
package com.renvovia.optlar.models;

public class Answer {

	private int id;
	private String name;
	/**
	 * A primitive, like main, so it stays false until setCheched is called.
	 */
	private boolean cheched;
	/**
	 * Primitive, so an answer built without setMain is not main.
	 */
	private boolean main;
	private int question_id;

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

	public boolean getCheched() {
		return cheched;
	}

	public void setCheched(boolean cheched) {
		this.cheched = cheched;
	}

	public boolean getMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setQuestion_id(int question_id) {
		this.question_id = question_id;
	}
}
