package com.bh.cig.resumedownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bh.framework.network.NetRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one url into a local file with several threads, each fetching its own byte range.
 * Every chunk written is reported to the handler as what 1, obj = the url, arg1 = its byte count.
 * Each range's progress is kept in the "download" preferences under the url, as
 * "size;start,end,done;...", so a paused or interrupted download goes on where it stopped;
 * delete(url) forgets it.
 */
public class Downloader {

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private SharedPreferences prefs;
	private int fileSize;
	/** One {start, end, done} per thread. */
	private List<int[]> parts;
	private int state = INIT;
	/** Raised by download() and pause(): a thread of an earlier run writes nothing more. */
	private int run;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.prefs = context.getSharedPreferences("download", Context.MODE_PRIVATE);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * Restores the saved ranges of the url, or else asks the server for the file's size, makes the
	 * local file that long and splits it into one range per thread.
	 */
	public LoadInfo getDownloaderInfors() {
		parts = new ArrayList<int[]>();
		String saved = prefs.getString(urlstr, null);
		if (saved != null) {
			String[] items = saved.split(";");
			fileSize = Integer.parseInt(items[0]);
			for (int i = 1; i < items.length; i++) {
				String[] part = items[i].split(",");
				parts.add(new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]), Integer.parseInt(part[2]) });
			}
		} else {
			// The caller is on the main thread, which may not use the network: the size is asked
			// for on another thread and awaited.
			Thread sizeThread = new Thread() {
				@Override
				public void run() {
					try {
						HttpURLConnection conn = open();
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							fileSize = conn.getContentLength();
							RandomAccessFile file = new RandomAccessFile(localfile, "rw");
							file.setLength(fileSize);
							file.close();
						}
						conn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
						fileSize = 0;
					}
				}
			};
			sizeThread.start();
			try {
				sizeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (fileSize > 0) {
				int range = fileSize / threadcount;
				for (int i = 0; i < threadcount; i++) {
					parts.add(new int[] { i * range, i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1, 0 });
				}
				save();
			}
		}
		int complete = 0;
		for (int[] part : parts) {
			complete += part[2];
		}
		return new LoadInfo(fileSize, complete);
	}

	/** Starts (or resumes) one thread per unfinished range. */
	public synchronized void download() {
		state = DOWNLOADING;
		final int myRun = ++run;
		for (final int[] part : parts) {
			if (part[0] + part[2] <= part[1]) {
				new Thread() {
					@Override
					public void run() {
						fetch(part, myRun);
					}
				}.start();
			}
		}
	}

	public synchronized void pause() {
		state = PAUSE;
		run++;
	}

	public void delete(String url) {
		prefs.edit().remove(url).commit();
	}

	public void reset() {
		state = INIT;
	}

	private void fetch(int[] part, int myRun) {
		try {
			HttpURLConnection conn = open();
			synchronized (this) {
				conn.setRequestProperty("Range", "bytes=" + (part[0] + part[2]) + "-" + part[1]);
			}
			InputStream in = conn.getInputStream();
			RandomAccessFile file = new RandomAccessFile(localfile, "rw");
			byte[] buffer = new byte[8192];
			int length;
			// Never reads past the range's end, so the reported counts add up to the file size.
			while (part[0] + part[2] <= part[1]
					&& (length = in.read(buffer, 0, Math.min(buffer.length, part[1] - part[0] - part[2] + 1))) != -1) {
				synchronized (this) {
					if (myRun != run) {
						break;
					}
					file.seek(part[0] + part[2]);
					file.write(buffer, 0, length);
					part[2] += length;
					save();
					mHandler.sendMessage(mHandler.obtainMessage(1, length, 0, urlstr));
				}
			}
			file.close();
			in.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void save() {
		StringBuilder saved = new StringBuilder().append(fileSize);
		for (int[] part : parts) {
			saved.append(';').append(part[0]).append(',').append(part[1]).append(',').append(part[2]);
		}
		prefs.edit().putString(urlstr, saved.toString()).apply();
	}

	/** Goes where the app's NetRequest sends its requests (the cig.server setting). */
	private HttpURLConnection open() throws IOException {
		return (HttpURLConnection) new URL(NetRequest.serverUrl(urlstr)).openConnection();
	}
}
