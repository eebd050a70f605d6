/*
 * Tests of the app's viewers. WebDetailActivity loads its url extra and exposes AndroidBridge as
 * "android". It hands tel: links to the dialer, lets Back walk the page history, and loads a
 * packaged error page when a load fails. BigViewListActivity pages through server pictures, local
 * files and office files, where tapping an office file opens FileDisplayActivity. The page helper
 * finds the pager child showing a given path.
 */
package com.dorvaren.violation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.activity.FileDisplayActivity;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.model.AndroidBridge;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.view.BigImageView;
import com.dorvaren.violation.common.view.FileImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class ViewerTest extends ShellTestBase {

    @Test
    public void webPageLoadsDialsGoesBackAndShowsTheErrorPage() throws Exception {
        String url = "http://app.example/agreement.html", next = "http://app.example/privacy1_main.html";
        WebDetailActivity page = start(WebDetailActivity.class,
                new Intent(app, WebDetailActivity.class).putExtra("url", url));
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("android") instanceof AndroidBridge);
        WebViewClient client = shadow.getWebViewClient();
        // a tel: link opens the dialer, any other link loads in the page
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:400-800-1234"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        // Returning false leaves the WebView to load the link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, next));
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(next);
        // Back walks the page history, then leaves
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, Back goes back once and keeps the screen open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // a page that fails shows the packaged error page
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        String error = "file:///android_asset/www/error/error.html";
        assertEquals(error, shadow.getLastLoadedUrl());
        assertNotNull(app.getAssets().open(error.substring("file:///android_asset/".length())));
        // A further Back finishes the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pictureViewerPagesThroughServerAndFilePicturesAndOpensOfficeFiles() throws Exception {
        File jpeg = jpeg("car");
        String doc = ImageUtils.getImageUrl("upload/license.pdf");
        // Three items: a server picture, a local JPEG and a PDF on the server.
        String[] pics = {ImageUtils.getImageUrl("static/xcx/index/img7.jpg"), jpeg.getPath(), doc};
        BigViewListActivity viewer = start(BigViewListActivity.class,
                new Intent(app, BigViewListActivity.class).putExtra("bigPics", pics).putExtra("index", 1));
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The counter is one-based, so index 1 reads "2/3".
        assertEquals("2/3", text(R.id.item_count));
        assertEquals(1, pager.getCurrentItem());
        BigImageView fromServer = (BigImageView) page(pager, pics[0]);
        BigImageView fromFile = (BigImageView) page(pager, pics[1]);
        assertEquals(40, fromFile.getDrawable().getIntrinsicWidth());
        // The file picture is drawn at once, while the server picture is polled until its bitmap
        // arrives.
        waitFor(() -> fromServer.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) fromServer.getDrawable()).getBitmap() != null);
        pager.setCurrentItem(2);
        assertEquals("3/3", text(R.id.item_count));
        // The PDF page opens the file display screen with the same URL.
        page(pager, doc).performClick();
        FileDisplayActivity display = next(FileDisplayActivity.class);
        assertEquals(doc, shadowOf((WebView) display.findViewById(R.id.web_view)).getLastLoadedUrl());
        // a tap on a picture closes the viewer
        fromFile.getOnViewTapListener().onViewTap(fromFile, 1, 1);
        assertTrue(viewer.isFinishing());
        BigViewListActivity again = start(BigViewListActivity.class,
                new Intent(app, BigViewListActivity.class).putExtra("bigPics", pics));
        // Without an index extra the viewer starts at the first item.
        assertEquals("1/3", text(R.id.item_count));
        click(R.id.back);
        assertTrue(again.isFinishing());
    }

    /** The viewer's page showing this path. */
    private View page(ViewPager pager, String path) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // Picture pages match on bigPath and file pages on path. Any other child is skipped.
            if (v instanceof BigImageView ? path.equals(((BigImageView) v).bigPath)
                    : v instanceof FileImageView && path.equals(((FileImageView) v).path)) {
                return v;
            }
        }
        throw new AssertionError("no page " + path);
    }
}
