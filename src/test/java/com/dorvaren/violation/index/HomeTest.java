/*
 * Checks the home tab's entries: while signed out they switch tabs, toggle the row of extra
 * services and open the ETC web page, and once signed in each entry starts its own screen. A
 * second test checks that manual mode swaps the car section for a manual search entry. tabShown
 * asks the fragment manager for a tab's fragment by its tag and reports whether it is visible.
 */
package com.dorvaren.violation.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchJiazhaoActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.CarListActivity;
import com.dorvaren.violation.index.activity.HuanZhengActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;

import org.junit.Test;

public class HomeTest extends IndexTestBase {

    private boolean tabShown(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void homeEntriesOpenTheirTabsAndScreensAfterLogin() {
        // Built without login(), so the user stays signed out until the login below.
        home = controller(MainActivity.class, null);
        MainActivity main = home.get();
        settle();
        View banner = main.findViewById(R.id.convenientBanner);
        // The banner's height is 354/792 of the display width with integer division: a 1080-wide
        // display gives 382320 / 792 = 482.
        assertEquals(ScreenUtil.getDisplayWidth() * 354 / 792, banner.getLayoutParams().height);
        assertEquals(2, ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount());

        tap(main, R.id.btn_wztx);
        assertTrue(tabShown(main, "tab_four"));
        tap(main, R.id.btn_fdjf);
        assertTrue(tabShown(main, "tab_two"));
        tap(main, R.id.btn_clnj);
        assertTrue(tabShown(main, "tab_three"));
        assertFalse(tabShown(main, "tab_one"));
        View etcRow = (View) main.findViewById(R.id.btn_etc).getParent();
        // btn_gdfw toggles the row holding btn_etc: the first tap shows it and the second hides it
        // again.
        tap(main, R.id.btn_gdfw);
        assertEquals(View.VISIBLE, etcRow.getVisibility());
        tap(main, R.id.btn_etc);
        assertTrue(nextIntent(WebDetailActivity.class).getStringExtra("url").startsWith("https://etc."));
        tap(main, R.id.btn_gdfw);
        assertEquals(View.GONE, etcRow.getVisibility());

        // A violation search while signed out goes to login; the resume then lets the home tab see
        // the signed-in user before the entries are tried.
        tap(main, R.id.btn_wzcx);
        login(await(LoginActivity.class));
        home.pause().resume();
        settle();
        // Each pair is an entry's id and the screen it must start once signed in.
        Object[][] entries = {{R.id.btn_wzcx, AddCarActivity.class}, {R.id.btn_wzbl, CarListActivity.class},
                {R.id.btn_jzhf, HuanZhengActivity.class}, {R.id.btn_jzcf, ArtificialSearchJiazhaoActivity.class},
                {R.id.add_car, AddCarActivity.class}, {R.id.my_car_list, CarListActivity.class},
                {R.id.btn_yhjy, OpenVipActivity.class}};
        for (Object[] e : entries) {
            tap(main, (Integer) e[0]);
            nextIntent((Class<? extends Activity>) e[1]);
        }
    }

    @Test
    public void manualModeOffersManualSearchInsteadOfCars() {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        manualMode();
        // The resume applies manual mode: the manual search entry appears, the add-car, handling
        // and car sections hide, and both violation entries open manual search.
        home.pause().resume();
        waitFor(() -> main.findViewById(R.id.btn_person_search).isShown());
        assertFalse(main.findViewById(R.id.add_car).isShown());
        assertFalse(main.findViewById(R.id.btn_wzbl).isShown());
        assertFalse(main.findViewById(R.id.car_list_layout).isShown());
        tap(main, R.id.btn_wzcx);
        nextIntent(ArtificialSearchWeizhangActivity.class);
        tap(main, R.id.btn_person_search);
        nextIntent(ArtificialSearchWeizhangActivity.class);
    }
}
