package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.fadan.activity.AddFaDanActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.robolectric.android.controller.ActivityController;

/** The device's part for the licence, renewal, inspection and fine forms. */
public abstract class ServiceTestBase extends AppTestBase {

    /** The main screen of a user who logged in through WeChat. */
    protected MainActivity main() {
        login();
        return start(MainActivity.class);
    }

    /** The fines tab of a logged-in user takes a decision number and opens the ticket form. */
    protected AddFaDanActivity ticketForm(String decisionNumber) {
        main();
        click(R.id.tab_twobg);
        type(R.id.code, decisionNumber);
        click(R.id.add_fa_dan);
        return next(AddFaDanActivity.class);
    }

    /** Starts the next activity the app asked for and keeps its controller (for pause/resume). */
    protected <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
        return controller(cls, nextIntent(cls));
    }

    /** Waits until the app asks for this activity, then starts it as the device would. */
    protected <T extends Activity> ActivityController<T> await(Class<T> cls) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextController(cls);
    }

    /** Taps a view, then lets the popup it opens appear (popups show 200 ms later). */
    protected void open(int id) {
        click(id);
        pass(300);
    }

    /** Taps the shown text in the topmost window, e.g. a row of a list popup. */
    protected void pick(String text) {
        assertTrue(shown(text).performClick());
        pass(10);
    }

    /** The shown TextView with this text in the topmost window that has one. */
    protected TextView shown(String text) {
        List<View> roots = windowRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The user swipes the banner to this page. */
    protected void swipe(int bannerId, int page) {
        ((ViewPager) ((ViewGroup) view(bannerId)).getChildAt(0)).setCurrentItem(page);
        settle();
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A small red JPEG on the device. */
    protected File jpeg(String name) throws Exception {
        return jpeg(name, 40, 30);
    }

    protected File jpeg(String name, int width, int height) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** With the picture chooser open: the album, where the user picks these files. */
    protected void album(Activity form, File... files) {
        click(R.id.photo_album);
        Intent pickIntent = nextIntent(ChoosePictureActivity.class);
        assertEquals(1, pickIntent.getIntExtra("max", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    /** Taps a picture slot, picks a new JPEG from the album and waits for the upload. */
    protected String photo(Activity form, int id) throws Exception {
        open(id);
        return chosen(form, id);
    }

    /** With the picture chooser open for a slot: picks a new JPEG from the album, waits for the upload. */
    protected String chosen(Activity form, int id) throws Exception {
        album(form, jpeg(form.getResources().getResourceEntryName(id)));
        View iv = form.findViewById(id);
        waitFor(() -> iv.getTag() != null);
        return iv.getTag().toString();
    }

    /** WeChat (told to pay before the tap) answers the app; WeChat Pay's server notifies the backend. */
    protected void paidInWeChat() throws Exception {
        await(WXPayEntryActivity.class);
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/wxpay/notify").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("out_trade_no=" + server.lastOutTradeNo()).getBytes(StandardCharsets.UTF_8));
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("SUCCESS"));
    }

    /** The user comes back to the form from WeChat. */
    protected void back(ActivityController<?> form) {
        form.pause().resume();
        settle();
    }
}
