/*
 * Shows the file at the "path" extra in a WebView, titled with the text after the last "/". When
 * the WebView passes a URL to its download listener instead of rendering it, openFile asks another
 * app to open it and closes this screen if one starts.
 */
package com.dorvaren.violation.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;

/**
 * 文件浏览：标题显示文件名，WebView显示文件；WebView不能显示的文件（如office文档）交给手机上能打开它的应用
 */
public class FileDisplayActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display, true);
        String path = getIntent().getStringExtra("path");
        // For "/sdcard/docs/report.docx" the title is "report.docx"; a path with no "/" gives
        // lastIndexOf -1, so the whole path becomes the title.
        setTitle(path.substring(path.lastIndexOf("/") + 1));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Content the WebView cannot render arrives here as a download, and the type the
                // server reported goes on to openFile.
                openFile(url, mimetype);
            }
        });
        webView.loadUrl(path);
    }

    /**
     * 备注：用其他应用打开文件，没有能打开的应用时提示<p>
     */
    private void openFile(String url, String mimetype) {
        // An empty or generic binary type says nothing about the file, so the type is looked up
        // from the URL's extension instead; lowercasing lets "REPORT.PDF" match "pdf".
        if (TextUtils.isEmpty(mimetype) || "application/octet-stream".equals(mimetype)) {
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
            startActivity(intent);
            // The screen closes only after another app has taken the file; if no app can, it stays
            // open and shows a toast.
            finish();
        } catch (ActivityNotFoundException e) {
            WinToast.toast(this, "没有可以打开此文件的应用");
        }
    }
}
