package com.dorvaren.violation.user;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.config.ServerConfig;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.model.User;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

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
        return text(main.getSupportFragmentManager().findFragmentByTag("tab_five").getView(), id);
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

    /** The list once the server has answered (the loading dialog is gone) with this many rows. */
    protected ListView rows(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> !loading() && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** Taps an order-list tab and waits for its rows. */
    protected ListView tab(Activity activity, int id, int count) {
        click(id);
        return rows(activity, count);
    }
}
