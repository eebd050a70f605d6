/*
 * Hosts a WebView that opens the "url" intent extra with JavaScript, DOM storage, zoom and
 * wide-viewport settings, and exposes an AndroidBridge to page scripts under the name "android". A
 * WebViewClient sends tel: links to the system, loads other links in place, swaps in a bundled
 * error page when a load fails, and serves some script and stylesheet requests from the app's
 * assets. A WebChromeClient drives the progress bar. currPage is shared state: onCreate, the link
 * handler and the error handler write it, and onKeyDown reads it to decide whether the back key
 * navigates back or closes the screen.
 */
package com.dorvaren.violation.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.AndroidBridge;
import com.dorvaren.violation.common.utils.NetWorkUtils;
import com.dorvaren.violation.main.activity.BaseActivity;

import java.io.IOException;

public class WebDetailActivity extends  BaseActivity {
    private WebView webView;
    private ProgressBar myProgressBar;
    /**
     * Last URL this activity loaded itself; on Android O and later, links the WebView follows on
     * its own do not update it.
     */
    private String currPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail, true);
        currPage=getIntent().getStringExtra("url");
        initData();
    }

    protected void initData() {
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        AndroidBridge bridge = new AndroidBridge(this);
        // Page scripts reach the bridge object as the global "android".
        webView.addJavascriptInterface(bridge, "android");
        webView.loadUrl(currPage);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open through an ACTION_VIEW intent, and returning true keeps the
                // WebView from trying to load them itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else {
                    // On Android O and later, returning false lets the WebView load the link
                    // itself; on older versions the link is loaded explicitly and recorded in
                    // currPage, then true is returned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return false;
                    }
                    view.loadUrl(url);
                    currPage=url;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error replaces the page with the bundled error page, and currPage
                // becomes a file: URL, so the back key, when offline, closes the activity instead
                // of going back.
                currPage="file:///android_asset/www/error/error.html";
                view.loadUrl(currPage);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response=null;
                // Matching is by substring anywhere in the URL and the first match wins. Any
                // request whose URL contains one of these names, whatever its host or query, is
                // answered from the matching file under the app's js or css assets.
                if(url.contains("zepto.min.js")) {
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", WebDetailActivity.this.getAssets().open("js/zepto.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("angular.min.js")){
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", WebDetailActivity.this.getAssets().open("js/angular.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("area.js")){
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", WebDetailActivity.this.getAssets().open("js/area.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("framework7.min.js")){
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", WebDetailActivity.this.getAssets().open("js/framework7.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("iscroll.js")){
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", WebDetailActivity.this.getAssets().open("js/iscroll.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("sm.min.js")){
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", WebDetailActivity.this.getAssets().open("js/sm.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("framework7.material.colors.css")){
                    try {
                        response = new WebResourceResponse("text/css", "utf-8", WebDetailActivity.this.getAssets().open("css/framework7.material.colors.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("framework7.material.css")){
                    try {
                        response = new WebResourceResponse("text/css", "utf-8", WebDetailActivity.this.getAssets().open("css/framework7.material.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("ionicons.min.css")){
                    try {
                        response = new WebResourceResponse("text/css", "utf-8", WebDetailActivity.this.getAssets().open("css/ionicons.min.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A null response, from no match or from an IOException opening the asset, falls
                // back to the default handling, so the request goes to the network.
                if(response!=null){
                    return response;
                }else{
                    return super.shouldInterceptRequest(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if hidden and sets its
                // level, so a later navigation reporting 40 brings the bar back at 40.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back key: with history and a connection, go back; offline, go back only when
                // currPage starts with "http", otherwise close. With no history the activity
                // closes. Cases that go back return true; the rest fall through to the default key
                // handling.
                if (webView.canGoBack()) {
                    if(NetWorkUtils.isConnect(this)){
                        webView.goBack();
                        return true;
                    }
                    if(currPage.startsWith("http")){
                        webView.goBack();
                        return true;
                    }else{
                        this.finish();
                    }
                } else {
                    this.finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



}
