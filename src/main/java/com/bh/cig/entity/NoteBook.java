/*
 * Mutable state of one manual in the store, read and written through getters and setters that do
 * no checks and have no side effects.
 */
package com.bh.cig.entity;

/**
 * A manual in the notebook store. lastState remembers, while the cancel dialog is open, whether
 * the download was running (STATE_DOWNLOAD) or paused (STATE_PAUSE).
 */
public class NoteBook {

	/**
	 * These are the two values lastState is meant to hold; they are plain ints, so setLastState
	 * accepts any other number too.
	 */
	public static final int STATE_DOWNLOAD = 1;
	public static final int STATE_PAUSE = 2;

	private String id;
	private String name;
	private String url;
	private String oldUrl;
	private double bookSize;
	private int imageId;
	/**
	 * download, pause and startDownload are separate flags, and no setter changes another, so
	 * keeping them consistent is up to the callers.
	 */
	private boolean download;
	private boolean pause;
	private boolean startDownload;
	/**
	 * lastState starts at 0, which is neither STATE_DOWNLOAD nor STATE_PAUSE, until setLastState
	 * is called.
	 */
	private int lastState;
	private int code;

	public NoteBook() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOldUrl() {
		return oldUrl;
	}

	public void setOldUrl(String oldUrl) {
		this.oldUrl = oldUrl;
	}

	public double getBookSize() {
		return bookSize;
	}

	public void setBookSize(double bookSize) {
		this.bookSize = bookSize;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isStartDownload() {
		return startDownload;
	}

	public void setStartDownload(boolean startDownload) {
		this.startDownload = startDownload;
	}

	public int getLastState() {
		return lastState;
	}

	public void setLastState(int lastState) {
		this.lastState = lastState;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
