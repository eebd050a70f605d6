package com.dorvaren.violation.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the VIP and manual-query tests: the device's part of pay answers, photos and the plate keyboard. */
public abstract class VipTestBase extends AppTestBase {

    @After
    public void restoreSettings() {
        server.setSetting("system_run_type", "0");
        server.setSetting("vip1_gift", "5");
    }

    protected void manualMode() {
        server.setSetting("system_run_type", "1");
    }

    /** Waits until the app asks for an activity of this class, then starts it. */
    protected <T extends Activity> ActivityController<T> await(Class<T> cls) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return controller(cls, nextIntent(cls));
    }

    /** WeChat's answer to the pay request just sent; a paid one also brings WeChat Pay's notification. */
    protected void payAnswer() {
        assertTrue(await(WXPayEntryActivity.class).get().isFinishing());
        if (WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS) {
            assertEquals("SUCCESS", notifyPaid("out_trade_no=" + server.lastOutTradeNo()).replaceAll("(?s).*\\[CDATA\\[(\\w+).*", "$1"));
        }
    }

    protected String notifyPaid(String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/wxpay/notify").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Buys one year of VIP in manual mode on the purchase screen, paid. */
    protected void becomeMember() {
        manualMode();
        start(OpenVipActivity.class);
        waitFor(() -> text(R.id.xufei).length() > 0);
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = false;
    }

    /** Taps a photo view and picks a fresh JPEG from the album; waits for its upload. */
    protected void photo(Activity a, int id) {
        click(id);
        pass(300);
        click(R.id.photo_album);
        Intent pick = nextIntent(ChoosePictureActivity.class);
        File f = new File(app.getCacheDir(), "pic" + id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent data = new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(f.getPath())));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        waitFor(() -> a.findViewById(id).getTag() != null);
    }

    /** Waits until the app's loading dialog is gone. */
    protected void loaded() {
        waitFor(() -> {
            for (View root : windowRoots()) {
                if (root.isShown() && root.findViewById(R.id.animation_IV) != null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The i-th shown row of a list, once the answer is in and the list is laid out. */
    protected View row(Activity a, int list, int i) {
        loaded();
        ListView lv = a.findViewById(list);
        waitFor(() -> {
            pass(20);
            return lv.getChildCount() > i;
        });
        return lv.getChildAt(i);
    }

    /** The rows of a list, each as the texts of the given views joined by spaces, rows joined by "|". */
    protected String rows(Activity a, int... ids) {
        loaded();
        ListView lv = a.findViewById(R.id.listview);
        pass(50);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            for (int id : ids) {
                sb.append(id == ids[0] ? (i > 0 ? "|" : "") : " ").append(text(lv.getChildAt(i), id));
            }
        }
        return sb.toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void assertToast(int button, String expected) {
        click(button);
        assertEquals(expected, toast());
    }

    /** Taps the view that opens the plate keyboard, then the keys of the text. */
    protected void keys(int opener, String text) {
        click(opener);
        pass(300);
        for (char ch : text.toCharArray()) {
            key((ViewGroup) view(R.id.input_layout), String.valueOf(ch));
        }
        click(R.id.btn_finish);
    }

    private void key(ViewGroup rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View k = row.getChildAt(j);
                if (k.getVisibility() == View.VISIBLE && label.equals(((TextView) k).getText().toString())) {
                    k.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
