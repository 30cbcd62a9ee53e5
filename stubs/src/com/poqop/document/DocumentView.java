// Stand-in for the PDF viewer's DocumentView: renders no pages; it shows which page of how many
// is open, as text.
package com.poqop.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.poqop.document.models.ZoomModel;

public class DocumentView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DecodeService decodeService;
	private int page;

	public DocumentView(Context context, ZoomModel zoomModel) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDecodeService(DecodeService decodeService) {
		this.decodeService = decodeService;
	}

	public void goToPage(int page) {
		this.page = page;
		invalidate();
	}

	public void showDocument() {
		invalidate();
	}

	/** The text onDraw shows. */
	public String getPageText() {
		return "第 " + (page + 1) + " 页 / 共 " + decodeService.getPageCount() + " 页";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(getPageText(), getWidth() / 2f, getHeight() / 2f, paint);
	}
}
