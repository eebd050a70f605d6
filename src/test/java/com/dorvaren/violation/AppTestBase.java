package com.dorvaren.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.stub.server.StubServer;
import com.dorvaren.violation.common.config.ServerConfig;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXEntryActivity;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: the stand-in backend runs on the port of the app's server_base_url
 * setting, each test is a new app process, and the test plays the device's part (starting the
 * activities the app asks for, granting permissions, letting time pass).
 */
@RunWith(AppTestBase.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /** Keeps the stand-in backend out of the Android sandboxes: one server for tests of every graphics mode. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.dorvaren.stub.").build();
        }
    }

    /** The backend's port: the one of server_base_url, or -Dstub.port=N to run suites side by side. */
    protected static final int PORT = Integer.getInteger("stub.port", 8080);
    protected static StubServer server;
    protected Application app;
    /** The server settings this test changed, with the values they had before. */
    private final Map<String, String> changed = new HashMap<>();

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
        // each test is a device of its own WeChat user
        WXAPIFactory.USER_ID = "wx_" + UUID.randomUUID();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void unpaid() {
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = false;
    }

    /** Changes a setting of the stand-in backend until restoreSettings() (run after each test). */
    protected void setting(String key, String value) {
        changed.putIfAbsent(key, server.setting(key));
        server.setSetting(key, value);
    }

    protected void manualMode() {
        setting("system_run_type", "1");
    }

    @After
    public void restoreSettings() {
        changed.forEach(server::setSetting);
        changed.clear();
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

    /** Lets the main looper run for about 300 ms, so server answers that arrive meanwhile are delivered. */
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

    /** Waits until the app asks for an activity of this class, then starts it; its controller (for pause/resume). */
    protected <T extends Activity> ActivityController<T> await(Class<T> cls) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return controller(cls, nextIntent(cls));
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

    protected void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of this screen. */
    protected void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Taps the shown text in the topmost window that has it (keys, list rows, dialog buttons). */
    protected void tap(String text) {
        tap(shown(text));
    }

    protected void click(int id) {
        tap(view(id));
    }

    /** Taps a view, then lets the popup it opens appear (popups show 200 ms later). */
    protected void open(int id) {
        click(id);
        pass(300);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

    /** The shown TextView with this text in this view, or null. */
    protected static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the app's loading dialog shows. */
    protected boolean loading() {
        for (View root : windowRoots()) {
            if (root.isShown() && root.findViewById(R.id.animation_IV) != null) {
                return true;
            }
        }
        return false;
    }

    /** The i-th shown row of a list, once the answer is in and the list is laid out. */
    protected View row(Activity a, int list, int i) {
        waitFor(() -> !loading());
        ViewGroup rows = a.findViewById(list);
        waitFor(() -> {
            pass(20);
            return rows.getChildCount() > i;
        });
        return rows.getChildAt(i);
    }

    /** Opens the plate keyboard with this view and taps the keys of the text (a province key first, if any), then 完成. */
    protected void keys(int opener, String text) {
        open(opener);
        for (char ch : text.toCharArray()) {
            tap(String.valueOf(ch));
        }
        click(R.id.btn_finish);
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

    /** A small red JPEG on the device. */
    protected File jpeg(String name) {
        return jpeg(name, 40, 30);
    }

    protected File jpeg(String name, int width, int height) {
        File f = new File(app.getExternalFilesDir(null), name + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** The device's media store, holding the pictures the album shows, newest first. */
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

    /** Taps a picture slot of the form and picks a new photo in the album; waits for its upload, returns its url. */
    protected String photo(Activity form, int slot) {
        tap(form, slot);
        pass(300);
        return chosen(form, slot);
    }

    /** With the picture chooser open for a slot: takes the album and picks a new photo there; waits for its upload. */
    protected String chosen(Activity form, int slot) {
        Album.PICTURES.add(0, jpeg(form.getResources().getResourceEntryName(slot)).getPath());
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        click(R.id.photo_album);
        Intent pick = nextIntent(ChoosePictureActivity.class);
        assertEquals(1, pick.getIntExtra("max", 0));
        ChoosePictureActivity album = start(ChoosePictureActivity.class, pick);
        ((GridView) album.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        tap(album, R.id.right_tv);
        shadowOf(form).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        View v = form.findViewById(slot);
        waitFor(() -> v.getTag() != null);
        return v.getTag().toString();
    }

    /** WeChat's answer to the pay request just sent; a paid one also brings WeChat Pay's notification. */
    protected void payAnswer() {
        assertTrue(await(WXPayEntryActivity.class).get().isFinishing());
        if (WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS) {
            notifyPaid();
        }
    }

    /** WeChat Pay's server tells the backend that the last order asked for is paid. */
    protected void notifyPaid() {
        String answer = post(ServerConfig.BASE_URL + "wxpay/notify", "out_trade_no=" + server.lastOutTradeNo());
        assertEquals("SUCCESS", answer.replaceAll("(?s).*\\[CDATA\\[(\\w+).*", "$1"));
    }

    /** Posts a form to the backend; its answer. */
    protected static String post(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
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
