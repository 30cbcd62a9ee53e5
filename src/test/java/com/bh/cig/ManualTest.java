/*
 * Drives the owner's manual screens end to end against the test server. The tests cover download,
 * pause, queue, cancel and re-download in NoteBookActivity, opening a finished manual in
 * NoteBookDatailActivity, and the refusals for a non-owner and for a file that cannot be opened.
 * Cells are found by their visible title, and their state is read from the status text and a
 * progress bar kept next to the cell. The activity's private downloaders map is reached by
 * reflection. Holding a downloader's monitor pauses its writing threads while the test checks the
 * screen.
 */
package com.bh.cig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bh.cig.activity.NoteBookActivity;
import com.bh.cig.activity.NoteBookDatailActivity;
import com.bh.cig.resumedownload.Downloader;
import com.poqop.document.DocumentView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** The owner's manuals: the list from service/userbook, downloads with pause, queue and cancel, and reading one. */
public class ManualTest extends ServerTestBase {

	/**
	 * Each grid row holds three cells under these ids, and cell() looks inside every row for each
	 * of them.
	 */
	private static final int[] CELLS = { R.id.notebook_item_layout_1, R.id.notebook_item_layout_2, R.id.notebook_item_layout_3 };

	/** The shown cell of the book with this title in the grid (my books or the store), or null. */
	private static View cell(Activity a, int grid, String title) {
		ViewGroup rows = a.findViewById(grid);
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int id : CELLS) {
				View c = rows.getChildAt(r).findViewById(id);
				TextView t = c.findViewById(R.id.notebook_item_detail_title);
				// A cell that is not shown is skipped even when its title matches, so a book
				// counts as listed only where the user can see it.
				if (c.isShown() && t != null && title.equals(t.getText().toString())) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * The status line of a cell, such as "正在下载", "已暂停" or "等待下载", as asserted below.
	 */
	private static String state(View cell) {
		return ((TextView) cell.findViewById(R.id.notebook_item_detail_message)).getText().toString();
	}

	private static ProgressBar bar(View cell) {
		// The progress bar sits beside the cell in its parent, not inside the cell.
		return ((View) cell.getParent()).findViewById(R.id.notebook_item_detail_ProgressBar);
	}

	private byte[] pdf(String file) throws Exception {
		// Fetches the expected bytes straight from the server, so a saved file can be compared
		// byte for byte.
		try (InputStream in = new URL(server.url("/manuals/" + file)).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void ownerDownloadsPausesQueuesCancelsAndReadsManuals() throws Exception {
		JSONObject u = loggedIn("owner1");
		// The manual screen is only for car owners; the last test shows that a user without this
		// flag is turned away.
		u.put("isCarowner", "1");
		NoteBookActivity a = Robolectric.buildActivity(NoteBookActivity.class).setup().get();
		View mineTitle = a.findViewById(R.id.notebook_minebook);
		until(() -> a.findViewById(R.id.notebook_storebook).isShown());
		int store = R.id.notebook_store_layout, mine = R.id.notebook_mine_layout;
		assertEquals("0.01MB", ((TextView) cell(a, store, "SUV").findViewById(R.id.notebook_item_detail_size)).getText().toString());
		// The "my books" title stays hidden until at least one manual has finished downloading.
		assertFalse(mineTitle.isShown());

		// The hatchback starts, then a second tap pauses it.
		View hatch = cell(a, store, "两厢车");
		hatch.performClick();
		assertEquals("正在下载", state(hatch));
		hatch.performClick();
		assertEquals("已暂停", state(hatch));
		Map<String, Downloader> downloaders = ReflectionHelpers.getField(a, "downloaders");
		// Only the hatchback has been started so far, so the map's single entry is its downloader.
		Downloader hatchLoader = downloaders.values().iterator().next();
		assertFalse(hatchLoader.isdownloading());
		// Runs the UI updates the paused download posted before the next tap.
		shadowOf(Looper.getMainLooper()).idle();

		// The sedan downloads; the hatchback, tapped again, waits behind it.
		View sedan = cell(a, store, "轿车");
		sedan.performClick();
		hatch.performClick();
		assertEquals("等待下载", state(hatch));
		// The download URL is the key the activity uses in the "download" preferences, which must
		// be gone after the cancel below.
		String hatchUrl = server.url("/manuals/hatchback.pdf");
		// Holding the hatchback's downloader keeps its threads from writing while it is checked and cancelled.
		synchronized (hatchLoader) {
			until(mineTitle::isShown);
			hatch = cell(a, store, "两厢车");
			assertEquals("正在下载", state(hatch));
			// The bar's maximum is the file length, so progress counts bytes.
			assertEquals(pdf("hatchback.pdf").length, bar(hatch).getMax());
			hatch.performLongClick();
			// Confirms the cancel question raised by the long press.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(hatch.findViewById(R.id.notebook_item_state_layout).isShown());
		assertFalse(bar(hatch).isShown());
		assertNull(a.getSharedPreferences("download", Context.MODE_PRIVATE).getString(hatchUrl, null));
		// Manuals are saved under the activity's static SD_PATH, which is read by reflection.
		File sedanFile = new File(ReflectionHelpers.<String>getStaticField(NoteBookActivity.class, "SD_PATH") + "sedan.pdf");
		assertArrayEquals(pdf("sedan.pdf"), Files.readAllBytes(sedanFile.toPath()));

		// Downloaded again, the hatchback joins my books too, whole.
		hatch.performClick();
		until(() -> cell(a, mine, "两厢车") != null);
		assertEquals("下载完成！", ShadowToast.getTextOfLatestToast());
		File hatchFile = new File(sedanFile.getParent(), "hatchback.pdf");
		assertArrayEquals(pdf("hatchback.pdf"), Files.readAllBytes(hatchFile.toPath()));
		// The store grid still lists the SUV after both downloads.
		assertEquals("SUV", ((TextView) cell(a, store, "SUV").findViewById(R.id.notebook_item_detail_title)).getText().toString());

		cell(a, mine, "轿车").performClick();
		// Tapping a finished book starts the reader, which is then built from that same intent.
		Intent read = shadowOf(a).getNextStartedActivity();
		NoteBookDatailActivity reader = Robolectric.buildActivity(NoteBookDatailActivity.class, read).setup().get();
		assertEquals("轿车", ((TextView) reader.findViewById(R.id.top_title_title)).getText().toString());
		DocumentView doc = (DocumentView) ((FrameLayout) reader.findViewById(R.id.detailContentView)).getChildAt(0);
		// The reader shows page 1 of the three-page sedan manual.
		assertEquals("第 1 页 / 共 3 页", doc.getPageText());
	}

	@Test
	public void aWaitingManualOnceCancelledIsNotStartedAfterTheCurrentOne() throws Exception {
		loggedIn("owner1").put("isCarowner", "1");
		NoteBookActivity a = Robolectric.buildActivity(NoteBookActivity.class).setup().get();
		until(() -> a.findViewById(R.id.notebook_storebook).isShown());
		// The sedan is started and paused at once, so its downloader can be held while the hatchback waits.
		View sedan = cell(a, R.id.notebook_store_layout, "轿车");
		sedan.performClick();
		sedan.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Downloader> downloaders = ReflectionHelpers.getField(a, "downloaders");
		View hatch = cell(a, R.id.notebook_store_layout, "两厢车");
		// While the sedan's threads are held, the hatchback can be queued and cancelled before the
		// sedan can finish.
		synchronized (downloaders.values().iterator().next()) {
			sedan.performClick();
			hatch.performClick();
			assertEquals("等待下载", state(hatch));
			hatch.performLongClick();
			confirm();
		}
		until(() -> cell(a, R.id.notebook_mine_layout, "轿车") != null);
		assertFalse(bar(cell(a, R.id.notebook_store_layout, "两厢车")).isShown());
		// An empty map once the sedan is done shows the cancelled hatchback was never started
		// afterwards.
		assertTrue(downloaders.isEmpty());
	}

	@Test
	public void aManualThatCannotBeOpenedClosesTheReader() {
		Intent missing = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/nowhere/gone.pdf")));
		// One intent carries no data and the other points at a file that does not exist; both must
		// close the reader without adding a document view.
		for (Intent i : new Intent[] { new Intent(), missing }) {
			NoteBookDatailActivity reader = Robolectric.buildActivity(NoteBookDatailActivity.class, i).setup().get();
			assertTrue(reader.isFinishing());
			assertEquals(0, ((FrameLayout) reader.findViewById(R.id.detailContentView)).getChildCount());
		}
	}

	@Test
	public void aMemberWhoIsNoOwnerGetsNoManuals() throws Exception {
		loggedIn("driver9");
		NoteBookActivity a = Robolectric.buildActivity(NoteBookActivity.class).setup().get();
		// A logged-in user who is no owner gets the note_book_error toast, and the screen finishes
		// itself.
		until(a::isFinishing);
		assertEquals(a.getString(R.string.note_book_error), ShadowToast.getTextOfLatestToast());
	}
}
