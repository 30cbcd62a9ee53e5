// Stand-in for the PDF viewer's DecodeServiceBase: reads the document through the content
// resolver and has the codec context count its pages; it decodes no page images.
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import org.vudroid.pdfdroid.codec.PdfContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * open needs setContentResolver and setContainerView first; it buffers the whole file in memory,
 * counts pages through the codec context, then redraws the container.
 */
public class DecodeServiceBase implements DecodeService {

	private final PdfContext codecContext;
	private ContentResolver contentResolver;
	private View containerView;
	private int pageCount;

	public DecodeServiceBase(PdfContext codecContext) {
		this.codecContext = codecContext;
	}

	@Override
	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public void setContainerView(View containerView) {
		this.containerView = containerView;
	}

	@Override
	public void open(Uri fileUri) throws IOException {
		InputStream in = contentResolver.openInputStream(fileUri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			pageCount = codecContext.countPages(out.toByteArray());
		} finally {
			in.close();
		}
		containerView.invalidate();
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void recycle() {
		pageCount = 0;
	}
}
