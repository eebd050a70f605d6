package com.dorvaren.violation.index;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.SaveCarActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.MainActivity;

import org.robolectric.android.controller.ActivityController;

/** The device's part for the home tab, cars, violations and fuel. */
public abstract class IndexTestBase extends AppTestBase {

    protected ActivityController<MainActivity> home;

    /** The home tab of a user who logged in through WeChat. */
    protected MainActivity home() {
        login();
        home = controller(MainActivity.class, null);
        settle();
        return home.get();
    }

    protected void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** The topmost window: a popup or dialog, else the newest screen. */
    protected View top() {
        return windowRoots().get(windowRoots().size() - 1);
    }

    /** From the home tab's 添加车辆 to the car form, with the plate typed on the plate keyboard. */
    protected SaveCarActivity saveCar(MainActivity main, String plate) {
        tap(main, R.id.add_car);
        AddCarActivity add = next(AddCarActivity.class);
        keys(R.id.prefix_layout, plate);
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
            if (plate.equals(text(rows.getChildAt(i), R.id.name))) {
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
}
