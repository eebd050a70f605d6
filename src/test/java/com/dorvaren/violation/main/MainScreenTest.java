/*
 * Tests of the main screen: its five tab fragments, the update dialog and the logout and
 * deregister confirmations. Tabs are found in the fragment manager by the tags in TAGS, whose
 * index equals the tab position. assertTab requires the chosen tab's fragment to be visible and of
 * the given type, every other tab to be absent or hidden, and the title bar to match. The update
 * dialog depends on the server's latest_version setting, which the test changes and later
 * restores.
 */
package com.dorvaren.violation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.SaveCarActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.main.fragment.FaDanFragment;
import com.dorvaren.violation.main.fragment.IndexFragment;
import com.dorvaren.violation.main.fragment.MyFragment;
import com.dorvaren.violation.main.fragment.NianJianFragment;
import com.dorvaren.violation.main.fragment.VipFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends ShellTestBase {

    private static final String[] TAGS = {"tab_one", "tab_two", "tab_three", "tab_four", "tab_five"};

    /** The tab now shown: its fragment is visible, the others hidden, and the title says which. */
    private void assertTab(MainActivity main, int tab, Class<? extends Fragment> type, String title) {
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (i == tab) {
                assertTrue(TAGS[i], type.isInstance(f) && f.isVisible());
            } else {
                // A tab never opened has no fragment yet, so null counts as hidden.
                assertTrue(TAGS[i], f == null || !f.isVisible());
            }
        }
        assertEquals(title, title(main));
    }

    @Test
    public void tabBarAndShortcutsSwitchTabs() {
        MainActivity main = start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.left_icon).getVisibility());
        assertTab(main, 0, IndexFragment.class, "首页");
        int[] bars = {R.id.tab_twobg, R.id.tab_threebg, R.id.tab_fourbg, R.id.tab_fivebg, R.id.tab_onebg};
        // The bars run from tab 2 to tab 5 and then back to 1, so every tap changes the tab. The
        // arrays are parallel by index.
        int[] tabs = {1, 2, 3, 4, 0};
        Class<?>[] types = {FaDanFragment.class, NianJianFragment.class, VipFragment.class, MyFragment.class,
                IndexFragment.class};
        String[] titles = {"罚单", "年检", "VIP", "我的", "首页"};
        for (int i = 0; i < bars.length; i++) {
            tap(main, bars[i]);
            assertTab(main, tabs[i], types[i].asSubclass(Fragment.class), titles[i]);
        }
        // shortcut buttons: home's 罚点积分/处理年检/违章提醒, me's 罚单缴费/车辆年检/违章提醒
        int[][] shortcuts = {{R.id.tab_onebg, R.id.btn_fdjf, 1}, {R.id.tab_onebg, R.id.btn_clnj, 2},
                {R.id.tab_onebg, R.id.btn_wztx, 3}, {R.id.tab_fivebg, R.id.clickFdjf, 1},
                {R.id.tab_fivebg, R.id.clickClnj, 2}, {R.id.tab_fivebg, R.id.clickWztx, 3}};
        // Each entry opens the tab that holds the button, taps it and expects tab s[2]. types and
        // titles start at tab 1, so they are indexed s[2] - 1. For example, {tab_fivebg,
        // clickWztx, 3} expects VipFragment with the title "VIP".
        for (int[] s : shortcuts) {
            tap(main, s[0]);
            tap(main, s[1]);
            assertTab(main, s[2], types[s[2] - 1].asSubclass(Fragment.class), titles[s[2] - 1]);
        }
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() {
        // A latest version of 2 makes the server report a newer version than the app's, so the
        // dialog shows.
        setting("latest_version", "2");
        ActivityController<MainActivity> main = controller(MainActivity.class, null);
        waitFor(() -> showing(R.id.positive_button));
        assertEquals(server.setting("update_msg"), text(R.id.message));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the dialog goes with the screen it was shown on
        main.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        ActivityController<MainActivity> again = controller(MainActivity.class, null);
        waitFor(() -> showing(R.id.positive_button));
        // Confirming opens an ACTION_VIEW intent to the server's update_url and closes the dialog.
        click(R.id.positive_button);
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().endsWith(server.setting("update_url")));
        assertFalse(showing(R.id.positive_button));
        // checked once: a recreated main screen does not ask again
        again.recreate();
        settle();
        assertFalse(showing(R.id.positive_button));
        // After the restore, the app's own version is the latest, so a new main screen shows no
        // dialog.
        restoreSettings();
        // the app's own version is the latest: no dialog
        start(MainActivity.class);
        settle();
        assertFalse(showing(R.id.positive_button));
    }

    @Test
    public void logoutAndDeregisterClearTheUserAfterConfirm() {
        login();
        MainActivity main = start(MainActivity.class);
        // a car added: the home tab hears the refresh and lists it
        Intent add = new Intent(app, SaveCarActivity.class).putExtra("prefix", "粤").putExtra("plateNumber", "B12345");
        SaveCarActivity save = start(SaveCarActivity.class, add);
        type(R.id.vin, "123456");
        type(R.id.engine, "A123456");
        type(R.id.mobile, "13800138000");
        click(R.id.btn_save);
        // Waits for both the save screen to finish and the home tab to show its car list.
        waitFor(() -> save.isFinishing() && main.findViewById(R.id.car_list_layout).getVisibility() == View.VISIBLE);
        tap(main, R.id.tab_fivebg);
        waitFor(() -> main.findViewById(R.id.btn_cancel).isShown());
        // 退出登录: cancelling keeps the user, confirming clears it and both tabs hear it
        tap(main, R.id.btn_cancel);
        // Cancelling the dialog must keep the logged-in user.
        click(R.id.negative_button);
        assertNotNull(user());
        tap(main, R.id.btn_cancel);
        assertEquals("确定退出登录?", text(R.id.message));
        click(R.id.positive_button);
        assertNull(user());
        // Confirming clears the user. The home tab hides its car list, and the me tab shows the
        // login label and hides the deregister button.
        waitFor(() -> main.findViewById(R.id.car_list_layout).getVisibility() == View.GONE
                && "登录/注册".equals(((TextView) main.findViewById(R.id.nikename)).getText().toString())
                && !main.findViewById(R.id.btn_cancel2).isShown());
        // 注销登录 does the same
        login();
        waitFor(() -> main.findViewById(R.id.btn_cancel2).isShown());
        tap(main, R.id.btn_cancel2);
        assertEquals("确定注销登录?", text(R.id.message));
        click(R.id.positive_button);
        assertNull(user());
        // After a restart the user is still gone, so the clearing was saved and not only held in
        // memory.
        restart();
        assertNull(user());
    }
}
