package com.dorvaren.violation.main;

import android.view.View;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.MainActivity;

/** Helpers of the shell's tests (start, main screen, login, viewers). */
public abstract class ShellTestBase extends AppTestBase {

    /** Whether a shown window holds a shown view with this id. */
    protected boolean showing(int id) {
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
        return text(main.getMenu(), R.id.title);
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
