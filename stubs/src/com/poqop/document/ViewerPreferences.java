// Stand-in for the PDF viewer's ViewerPreferences: remembers recently opened documents, each URI
// with the time it was last opened.
package com.poqop.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class ViewerPreferences {

	private final SharedPreferences recent;

	public ViewerPreferences(Context context) {
		recent = context.getSharedPreferences("recent", Context.MODE_PRIVATE);
	}

	public void addRecent(Uri uri) {
		recent.edit().putLong(uri.toString(), System.currentTimeMillis()).commit();
	}
}
