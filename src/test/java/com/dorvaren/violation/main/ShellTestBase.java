package com.dorvaren.violation.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.MainActivity;

/** Helpers of the shell's job tests (start, main screen, login, viewers). */
public abstract class ShellTestBase extends AppTestBase {

    /** Whether a shown window holds a shown view with this id. */
    protected boolean shown(int id) {
        for (View root : windowRoots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The text of the main screen's title bar. */
    protected String title(MainActivity main) {
        return ((TextView) main.getMenu().findViewById(R.id.title)).getText().toString();
    }

    /** Taps a view of the main screen (its tabs are found even while another window is on top). */
    protected void tap(MainActivity main, int id) {
        View v = main.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app starts anew: its in-memory state is gone, what it saved stays. */
    protected void restart() {
        try {
            newProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
