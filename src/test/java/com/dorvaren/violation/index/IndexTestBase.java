package com.dorvaren.violation.index;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.SaveCarActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The device's part for the home tab, cars, violations and fuel: keys, rows, pictures, WeChat Pay. */
public abstract class IndexTestBase extends AppTestBase {

    protected ActivityController<MainActivity> home;

    @After
    public void restoreSettings() {
        server.setSetting("system_run_type", "0");
        server.setSetting("wz_free_queries", "5");
    }

    /** The home tab of a user who logged in through WeChat. */
    protected MainActivity home() {
        login();
        home = controller(MainActivity.class, null);
        settle();
        return home.get();
    }

    /** Taps a view of this screen. */
    protected void tap(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The topmost window: a popup or dialog, else the newest screen. */
    protected View top() {
        return windowRoots().get(windowRoots().size() - 1);
    }

    /** Taps the shown view with this text in the topmost window (keys, list rows, dialog buttons). */
    protected void tap(String text) {
        View v = find(top(), text);
        assertNotNull("no " + text, v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the plate keyboard with this view and taps the keys of the text, then 完成. */
    protected void keys(Activity a, int opener, String text) {
        tap(a, opener);
        pass(300);
        for (char ch : text.toCharArray()) {
            tap(String.valueOf(ch));
        }
        tap("完成");
    }

    /** From the home tab's 添加车辆 to the car form, with the plate typed on the plate keyboard. */
    protected SaveCarActivity saveCar(MainActivity main, String plate) {
        tap(main, R.id.add_car);
        AddCarActivity add = next(AddCarActivity.class);
        keys(add, R.id.prefix_layout, plate);
        tap(add, R.id.add_car);
        assertTrue(add.isFinishing());
        return next(SaveCarActivity.class);
    }

    /** Types the car form's fields and taps 保存. */
    protected void submitCar(SaveCarActivity form, String vin, String engine, String mobile) {
        fill(form, R.id.vin, vin);
        fill(form, R.id.engine, engine);
        fill(form, R.id.mobile, mobile);
        tap(form, R.id.btn_save);
    }

    protected void save(SaveCarActivity form, String vin, String engine) {
        submitCar(form, vin, engine, "13800138000");
        waitFor(form::isFinishing);
    }

    /** Adds the car through the screens and waits for its row on the home tab. */
    protected View addCar(MainActivity main, String plate, String vin, String engine) {
        save(saveCar(main, plate), vin, engine);
        waitFor(() -> homeRow(main, plate) != null);
        return homeRow(main, plate);
    }

    /** The home tab's row of this car, or null. */
    protected View homeRow(MainActivity main, String plate) {
        LinearLayout rows = main.findViewById(R.id.car_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (plate.equals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the car's row on the home tab and waits for its violation answer. */
    protected WeiZhangActivity query(MainActivity main, String plate) {
        homeRow(main, plate).performClick();
        WeiZhangActivity wz = next(WeiZhangActivity.class);
        ListView list = wz.findViewById(R.id.weizhang_list);
        waitFor(() -> list.getCount() > 0 || wz.findViewById(R.id.tip_layout).isShown()
                || top().findViewById(R.id.positive_button) != null);
        pass(20);
        return wz;
    }

    /** A list's laid-out row. */
    protected View row(Activity a, int list, int position) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(position);
    }

    /** The device's media store, holding the pictures the album shows. */
    public static class Album extends ContentProvider {
        static final List<String> PICTURES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor copy = new MatrixCursor(projection);
            for (String path : PICTURES) {
                copy.addRow(new Object[]{path});
            }
            return copy;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a picture slot, takes the album and picks a new photo there; waits for its upload. */
    protected void photo(Activity form, int slot) throws Exception {
        File f = new File(app.getExternalFilesDir(null), "photo" + slot + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Album.PICTURES.add(0, f.getPath());
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        tap(form, slot);
        pass(300);
        tap("从相册选择");
        android.content.Intent pick = nextIntent(ChoosePictureActivity.class);
        ChoosePictureActivity album = start(ChoosePictureActivity.class, pick);
        ((GridView) album.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        tap(album, R.id.right_tv);
        shadowOf(form).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        waitFor(() -> form.findViewById(slot).getTag() != null);
    }

    /** WeChat Pay's server tells the backend the last order was paid. */
    protected void notifyPaid() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/wxpay/notify").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("out_trade_no=" + server.lastOutTradeNo()).getBytes(StandardCharsets.UTF_8));
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("SUCCESS"));
    }
}
