/*
 * Holder for one question: its id, title, priority, and two JSONArrays of answers and
 * pref_answers. The accessors store and return the array references themselves, so changes made to
 * an array after setting it show through the getter.
 */
package com.renvovia.optlar.models;

import org.json.JSONArray;

public class Question {


	private int id;
	private JSONArray answers;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public JSONArray getAnswers() {
		return answers;
	}

	public void setAnswers(JSONArray answers) {
		this.answers = answers;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public JSONArray getPref_answers() {
		return pref_answers;
	}

	public void setPref_answers(JSONArray pref_answers) {
		this.pref_answers = pref_answers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Declared after the accessors but used by them like any other field; an unset priority reads
	 * 0.
	 */
	private int priority;
	private JSONArray pref_answers;
	private String title;
}
