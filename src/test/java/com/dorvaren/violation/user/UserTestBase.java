package com.dorvaren.violation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.common.config.ServerConfig;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the me-tab, profile, insurance, order-list and mobile-binding tests. */
public abstract class UserTestBase extends AppTestBase {

    /** The main screen with the me tab tapped. */
    protected ActivityController<MainActivity> openMe() {
        ActivityController<MainActivity> main = controller(MainActivity.class, null);
        click(R.id.tab_fivebg);
        settle();
        return main;
    }

    /** A view of the me tab (hidden tabs may hold the same ids). */
    protected View me(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag("tab_five").getView().findViewById(id);
    }

    protected String meText(MainActivity main, int id) {
        return ((TextView) me(main, id)).getText().toString();
    }

    protected void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call the app's own screens make for this path, as the logged-in user. */
    protected JSONObject call(String path, String... kv) {
        try {
            String t = String.valueOf(System.currentTimeMillis());
            User u = user();
            StringBuilder body = new StringBuilder("t=" + t + "&sign=" + MD5.hexMD5(t) + "&token=" + u.getToken()
                    + "&openid=" + u.getOpenId() + "&unionid=" + u.getUnionId());
            for (int i = 0; i < kv.length; i += 2) {
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            return new JSONObject(post(ServerConfig.BASE_URL + path, body.toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** WeChat Pay's server telling the backend that the last order asked for is paid. */
    protected void wxPaid() {
        post(ServerConfig.BASE_URL + "wxpay/notify", "out_trade_no=" + server.lastOutTradeNo());
    }

    /** Taps a pay button; the user pays in WeChat, the backend hears of it, WeChat returns. */
    protected void payInWeChat(View pay) {
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        tap(pay);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        wxPaid();
        Activity entry = next(WXPayEntryActivity.class);
        assertTrue(entry.isFinishing());
    }

    private static String post(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            return buf.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types a plate on the app's plate keyboard: the first key is the province. */
    protected void typePlate(String plate) {
        for (int i = 0; i < plate.length(); i++) {
            tap(key(windowRoots().get(windowRoots().size() - 1), plate.substring(i, i + 1)));
        }
        click(R.id.btn_finish);
    }

    private static View key(View v, String label) {
        if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = key(((ViewGroup) v).getChildAt(i), label);
                if (k != null) {
                    return k;
                }
            }
        }
        return null;
    }

    /** Taps the picture view, picks the album and hands back a fresh JPEG as the gallery does. */
    protected void choosePicture(Activity activity, int viewId) throws Exception {
        click(viewId);
        pass(300);
        click(R.id.photo_album);
        File jpeg = new File(app.getCacheDir(), "pic" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity sa = shadowOf(activity);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(ChoosePictureActivity.class.getName(), pick.getComponent().getClassName());
        nextIntent(ChoosePictureActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpeg.getPath());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        View v = activity.findViewById(viewId);
        waitFor(() -> v.getTag() != null);
    }

    /** The list once the server has answered (the loading dialog is gone) with this many rows. */
    protected ListView rows(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
        return list;
    }

    /** Taps an order-list tab and waits for its rows. */
    protected ListView tab(Activity activity, int id, int count) {
        click(id);
        return rows(activity, count);
    }
}
