/*
 * Starts the app's launcher activity inside Robolectric from a plain main method and prints the
 * laid-out view tree, with size and text. When app.screenshot is set, it also saves a PNG of the
 * window.
 */
package com.dorvaren.violation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import com.dorvaren.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stand-in backend and the app's launcher activity under Robolectric outside of surefire:
 *   mvn -q test-compile exec:exec@run-app [-Dapp.screenshot=target/app.png]
 * Not named *Test, so surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // The backend starts before JUnit, so requests the app makes at startup already reach it
        // on port 8080.
        StubServer.start(8080);
        Result result = new JUnitCore().run(AppLauncher.class);
        // Failure traces go to stderr, and the exit code is 0 only when the launch test passed.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The launcher activity is looked up from the app's manifest, then its class is loaded by
        // name.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launch intent: " + intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, and visible attaches the window so its views get
        // real sizes.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Runs the work posted to the main thread, such as layout passes and callbacks, before the
        // tree is printed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        dump(activity.getWindow().getDecorView(), "");
        String png = System.getProperty("app.screenshot");
        if (png != null) {
            View root = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size; drawing uses the native graphics
            // mode set on the class.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File f = new File(png);
            // Creates the missing folders of the output path first.
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + f.getAbsolutePath());
        }
    }

    private static void dump(View v, String indent) {
        // Only views with a positive id get a resource name; safeName returns an empty string when
        // the id has no entry name.
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Prints lines such as `  TextView #title "Hello" 720x96`, with the size in pixels.
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of the tree adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
