/*
 * Shows a PDF from the intent's data URI inside a DocumentView backed by a PdfContext decoder.
 * initViews connects the zoom model, view and decode service, opens the document, and restores the
 * last page saved for that URI. initDatas later sets the title from the "title" extra, using the
 * intent that initViews stored. onDestroy recycles the decoder.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.poqop.document.DecodeService;
import com.poqop.document.DecodeServiceBase;
import com.poqop.document.DocumentView;
import com.poqop.document.ViewerPreferences;
import com.poqop.document.models.ZoomModel;

import org.vudroid.pdfdroid.codec.PdfContext;

public class NoteBookDatailActivity extends BaseActivity {
    private LinearLayout backButton;
    private TextView titleView;
    private DecodeService decodeService;
    private DocumentView documentView;
    private ViewerPreferences viewerPreferences;
    /**
     * Name of the private preferences file where page positions are kept, keyed by document URI
     * string.
     */
    private static final String DOCUMENT_VIEW_STATE_PREFERENCES = "DjvuDocumentViewState";
    private Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_layout:
                // Hands the same URI, typed as application/pdf, to a chooser so another app can
                // open it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = this.intent.getData();

                intent.setDataAndType(uri, "application/pdf");
                startActivity(Intent.createChooser(intent, "使用以下方式打开"));
                break;
            case R.id.top_title_back:
                finish();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void initDatas() {
        // Depends on the intent field set in initViews; if it is null the title lookup throws.
        final String title = intent.getStringExtra("title");
        titleView.setText(title);
        super.initDatas();
    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        super.setListener();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.note_book_datail);
        intent = getIntent();
        backButton = (LinearLayout) findViewById(R.id.top_title_back);
        titleView = (TextView) findViewById(R.id.top_title_title);

        LinearLayout toppngLayout = (LinearLayout) findViewById(R.id.top_title_layout);
        toppngLayout.setVisibility(View.GONE);

        // The decoder must exist before it is connected to the content resolver and the view, and
        // before open is called.
        initDecodeService();
        final ZoomModel zoomModel = new ZoomModel();
        documentView = new DocumentView(this, zoomModel);
        // Registering the view as a zoom listener lets zoom changes reach the document view.
        zoomModel.addEventListener(documentView);
        documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decodeService.setContentResolver(getContentResolver());
        decodeService.setContainerView(documentView);
        documentView.setDecodeService(decodeService);
        try {
            // Opening comes after all the wiring, so the decoder already has its resolver and
            // container when it reads the URI.
            decodeService.open(intent.getData());

        } catch (Exception e) {
            // A missing or unreadable document closes the screen without showing a view.
            e.printStackTrace();
            finish();
            return;
        }

        viewerPreferences = new ViewerPreferences(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.detailContentView);
        frameLayout.addView(documentView);
        final SharedPreferences sharedPreferences = getSharedPreferences(DOCUMENT_VIEW_STATE_PREFERENCES, MODE_PRIVATE);
        // Pages start at 0; a URI with no saved entry opens on the first page.
        documentView.goToPage(sharedPreferences.getInt(getIntent().getData().toString(), 0));
        documentView.showDocument();
        // The URI is recorded in the viewer's recent list only after the document opened without
        // error.
        viewerPreferences.addRecent(getIntent().getData());

        super.initViews();
    }


    private void initDecodeService() {
        if (decodeService == null) {
            decodeService = createDecodeService();
        }
    }

    /**
     * Protected so a subclass can supply a different decoder; initDecodeService calls it only when
     * none exists yet.
     */
    protected DecodeService createDecodeService() {
        return new DecodeServiceBase(new PdfContext());
    }


    @Override
    protected void onDestroy() {
        // The decoder is released before the base class tears down, and the field is cleared
        // afterwards.
        decodeService.recycle();
        decodeService = null;
        super.onDestroy();
    }

}
