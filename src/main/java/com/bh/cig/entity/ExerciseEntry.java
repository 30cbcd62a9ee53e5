/*
 * Holds one exercise entry with id, title and push time as strings, plus a code and an error
 * message. Every field stays null or 0 until its setter runs.
 */
package com.bh.cig.entity;

public class ExerciseEntry {

	private String id;
	private String exerciseTitle;
	private String pushtime;
	private int code;
	private String errorMsg;

	public ExerciseEntry() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExerciseTitle() {
		return exerciseTitle;
	}

	public void setExerciseTitle(String exerciseTitle) {
		this.exerciseTitle = exerciseTitle;
	}

	public void setPushtime(String pushtime) {
		this.pushtime = pushtime;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
