/*
 * A Robolectric walk through the main screen's me tab. Logged out, it shows placeholders, and
 * guarded entries ask for login. After logging in and creating cars and orders on the server, it
 * shows counts and a rotating car plate. Every entry then opens its screen, tab or dialler, a
 * manual mode swaps the search entry and the order screen, and logging out restores the
 * placeholders.
 */
package com.dorvaren.violation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.index.activity.AddCardActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchJiazhaoActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.CarListActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.activity.AddBaoXianActivity;
import com.dorvaren.violation.user.activity.ArtificialWeizhangOrderActivity;
import com.dorvaren.violation.user.activity.BhzOrderActivity;
import com.dorvaren.violation.user.activity.BxOrderActivity;
import com.dorvaren.violation.user.activity.FkOrderActivity;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.dorvaren.violation.user.activity.NjOrderActivity;
import com.dorvaren.violation.user.activity.UserInfoActivity;
import com.dorvaren.violation.user.activity.VipCenterActivity;
import com.dorvaren.violation.user.activity.WzOrderActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MeTabTest extends UserTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void meTabShowsProfileOrdersCarsAndOpensEveryEntry() throws Exception {
        ActivityController<MainActivity> c = openMe();
        MainActivity main = c.get();
        // logged out: placeholders, no logout buttons; guarded entries ask for login, web pages open
        assertEquals("登录/注册", meText(main, R.id.nikename));
        assertEquals(View.GONE, me(main, R.id.btn_cancel).getVisibility());
        // Without a user, the pending-violation count shows -- instead of a number.
        assertEquals("未处理违章 (--)", meText(main, R.id.wzts));
        tap(me(main, R.id.clickNjOrder));
        nextIntent(LoginActivity.class);
        tap(me(main, R.id.clickEtc));
        nextIntent(WebDetailActivity.class);

        tap(me(main, R.id.nikename));
        login(await(LoginActivity.class));
        // Two cars, one insurance order and two ticket orders created on the server, so the
        // counters below read 1 insurance, 2 tickets and 0 inspections.
        call("index/carserver/add", "prefix", "粤", "plateNumber", "B12345", "vin", "123456", "engine", "A123456");
        call("index/carserver/add", "prefix", "京", "plateNumber", "A88888", "vin", "345678", "engine", "C88888");
        call("index/carserver/insure", "prefix", "粤", "plateNumber", "B12345", "name", "王五", "mobile", "13800000000");
        for (int i = 0; i < 2; i++) {
            call("index/carserver/ticket_confirm", "fineAmount", "100", "prefix", "粤", "plateNumber", "B12345");
        }
        c.pause().resume();
        waitFor(() -> me(main, R.id.car).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, me(main, R.id.btn_cancel).getVisibility());
        assertEquals("1", meText(main, R.id.insnum));
        assertEquals("2", meText(main, R.id.ticnum));
        assertEquals("0", meText(main, R.id.exanum));
        String first = meText(main, R.id.car);
        List<String> plates = Arrays.asList("粤B12345", "京A88888");
        assertTrue(plates.contains(first));
        assertTrue(meText(main, R.id.wzts).startsWith("未处理违章 "));
        // The car field rotates between the two plates, so the test waits for it to change.
        waitFor(() -> !first.equals(meText(main, R.id.car)));
        assertTrue(plates.contains(meText(main, R.id.car)));
        // a pause after the rotation's tick, before its step runs, stops the rotation cleanly
        Thread.sleep(3300);
        c.pause();
        // Settling while paused lets the queued step run, and the resume that follows must find
        // the tab still usable.
        settle();
        c.resume();

        // each entry: its screen (or tab), the service number from the server's settings
        Object[][] entries = {{R.id.icon_user, UserInfoActivity.class}, {R.id.clickWzOrder, WzOrderActivity.class},
                {R.id.clickFkOrder, FkOrderActivity.class}, {R.id.clickNjOrder, NjOrderActivity.class},
                {R.id.clickBxOrder, BxOrderActivity.class}, {R.id.clickBhzOrder, BhzOrderActivity.class},
                {R.id.clickWzcx, CarListActivity.class}, {R.id.clickWzbl, CarListActivity.class},
                {R.id.clickJzhz, AddCardActivity.class}, {R.id.clickJzcf, ArtificialSearchJiazhaoActivity.class},
                {R.id.clickCx, AddBaoXianActivity.class}, {R.id.vip_center, VipCenterActivity.class},
                {R.id.clickJiayou, OpenVipActivity.class}, {R.id.clickEtc, WebDetailActivity.class},
                {R.id.clickCzxyk, WebDetailActivity.class}, {R.id.clickCzdk, WebDetailActivity.class},
                {R.id.xieyi, WebDetailActivity.class}};
        // Now that the user is logged in, guarded entries such as clickNjOrder open their own
        // screens instead of LoginActivity.
        for (Object[] e : entries) {
            tap(me(main, (Integer) e[0]));
            nextIntent((Class<? extends Activity>) e[1]);
        }
        String shown = meText(main, R.id.car);
        tap(me(main, R.id.searchCar));
        // The query button passes the car currently shown, as a serialized Car whose prefix and
        // plate make up the displayed text.
        Car car = (Car) nextIntent(WeiZhangActivity.class).getSerializableExtra("data");
        assertEquals(shown, car.getPrefix() + car.getPlateNumber());
        tap(me(main, R.id.clickKefu));
        assertEquals("tel:400-800-1234", shadowOf(app).getNextStartedActivity().getDataString());
        Object[][] tabs = {{R.id.clickWztx, "tab_four"}, {R.id.clickFdjf, "tab_two"}, {R.id.clickClnj, "tab_three"}};
        // Each of these entries switches main to another tab; tapping the fifth tab brings back
        // the me tab for the next one.
        for (Object[] t : tabs) {
            tap(me(main, (Integer) t[0]));
            settle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag((String) t[1]).isVisible());
            click(R.id.tab_fivebg);
            settle();
        }

        // manual mode: the manual search entry instead of the self-service one, manual orders
        manualMode();
        c.pause().resume();
        // After the reload, manual mode shows clickPersonSearch and hides the self-service
        // clickWzcx entry.
        waitFor(() -> me(main, R.id.clickPersonSearch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me(main, R.id.clickWzcx).getVisibility());
        tap(me(main, R.id.clickWzOrder));
        nextIntent(ArtificialWeizhangOrderActivity.class);
        tap(me(main, R.id.clickPersonSearch));
        nextIntent(ArtificialSearchWeizhangActivity.class);
        // The settings are restored at once, so the logout check that follows runs in the default
        // mode.
        restoreSettings();

        // logging out clears the user and brings the placeholders back
        tap(me(main, R.id.btn_cancel));
        click(R.id.positive_button);
        waitFor(() -> "登录/注册".equals(meText(main, R.id.nikename)));
        assertEquals(null, user());
        assertEquals(View.GONE, me(main, R.id.car).getVisibility());
        // After logout both counters read 0 rather than a placeholder.
        assertEquals("0 0", meText(main, R.id.ticnum) + " " + meText(main, R.id.insnum));
    }
}
