// Stand-in for the PDF viewer's DecodeService: opens a document for a DocumentView.
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import java.io.IOException;

public interface DecodeService {

	void setContentResolver(ContentResolver contentResolver);

	void setContainerView(View containerView);

	void open(Uri fileUri) throws IOException;

	int getPageCount();

	void recycle();
}
