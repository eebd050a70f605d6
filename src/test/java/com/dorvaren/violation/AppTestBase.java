package com.dorvaren.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.stub.server.StubServer;
import com.dorvaren.violation.common.config.ServerConfig;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the stand-in backend runs on the port of the app's server_base_url
 * setting, each test is a new app process, and the test plays the device's part (starting the
 * activities the app asks for, granting permissions, letting time pass).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /** The backend's port: the one of server_base_url, or -Dstub.port=N to run suites side by side. */
    protected static final int PORT = Integer.getInteger("stub.port", 8080);
    protected static StubServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(PORT);
    }

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // statics outlive a test in the same class loader: start the app's singletons afresh
        Field instance = DorvarenContext.class.getDeclaredField("mDemoContext");
        instance.setAccessible(true);
        instance.set(null, null);
        DorvarenContext.init(app);
        ServerConfig.BASE_URL = app.getString(R.string.server_base_url).replace(":8080/", ":" + PORT + "/");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void unpaid() {
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = false;
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's clock run, for its delayed posts (popups, timers). */
    protected void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the app's pending server answers: the loading dialog or a condition. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(app, cls);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** The next activity the app asked for, which must be of the given class. */
    protected Intent nextIntent(Class<? extends Activity> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the next activity the app asked for, as the device would. */
    protected <T extends Activity> T next(Class<T> cls) {
        return start(cls, nextIntent(cls));
    }

    /** The topmost window's view with this id: popups and dialogs first, then the activity. */
    protected View view(int id) {
        List<View> roots = windowRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && roots.get(i).isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
    }

    protected void click(int id) {
        View v = view(id);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    @SuppressWarnings("unchecked")
    protected static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(instance);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the app's latest toast (WinToast shows its text in a custom view). */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        View v = toast.getView();
        return v != null ? ((TextView) v.findViewById(android.R.id.message)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    protected User user() {
        return DorvarenContext.getInstance().getCurrentUser();
    }

    /** Logs in through the login screen and the WeChat stand-in, as a user does. */
    protected User login() {
        return login(controller(LoginActivity.class, null));
    }

    /** Taps WeChat login on this login screen; the device hands WeChat's answer back to it. */
    protected User login(ActivityController<LoginActivity> login) {
        login.get().findViewById(R.id.btn_login).performClick();
        WXEntryActivity entry = next(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        // LoginActivity is singleTask: the answer reaches the running screen through onNewIntent
        login.newIntent(nextIntent(LoginActivity.class));
        waitFor(() -> user() != null && login.get().isFinishing());
        return user();
    }
}
