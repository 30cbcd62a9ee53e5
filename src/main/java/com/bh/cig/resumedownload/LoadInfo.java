package com.bh.cig.resumedownload;

/**
 * Size of a download and the bytes of it already done.
 */
public class LoadInfo {

	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
