/*
 * Runs the app the way a user starts it, under Robolectric with native graphics. It builds
 * MainActivity, waits until the splash starts its next screen, and builds IndexActivity from that
 * same intent so it gets the splash's extras. It then prints the visible text of the whole window
 * tree and saves the rendered window as a PNG. The waiting and the drawing go through the until
 * and drawn helpers inherited from ServerTestBase.
 */
package com.bh.cig;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bh.cig.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the app as a user would, against the stand-in server, prints what the Home tab
 * shows and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends ServerTestBase {

	@Test
	public void start() throws Exception {
		ShadowActivity splash = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		System.out.println("splash shown; waiting for the home screen");
		// The splash hands over asynchronously, so the next activity is only peeked at here and is
		// taken off the queue on the following line.
		until(() -> splash.peekNextStartedActivity() != null);
		Intent next = splash.getNextStartedActivity();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().visible().get();
		until(() -> true);
		View screen = index.getWindow().getDecorView();
		print(screen, "");
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			drawn(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	/**
	 * Walks the tree depth first and adds one space of indent per level. A view that is INVISIBLE
	 * or GONE is skipped together with its whole subtree, and a TextView is printed in brackets
	 * only when its text is non-empty.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + "[" + ((TextView) v).getText() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + " ");
			}
		}
	}
}
