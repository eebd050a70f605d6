/*
 * Shows a splash screen, waits 1.5 seconds off the main thread, then on the UI thread either shows
 * the XieYiPopupWindow, when Preferences reports a first entry, or opens MainActivity and closes
 * itself. The same delayed step runs from onCreate and again from onNewIntent.
 */
package com.dorvaren.violation.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.config.Preferences;
import com.dorvaren.violation.main.dialog.XieYiPopupWindow;

public class AppStartActivity extends Activity {

    private XieYiPopupWindow xypw;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        //去掉虚拟
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_app_start);
        // Points BaseActivity's shared static context at the splash, which is not itself a
        // BaseActivity.
        BaseActivity.context = this;
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    private void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Posting from finally means the UI step still runs if the sleep is
                    // interrupted.
                    AppStartActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Back during the delay has finished the splash: nothing follows.
                            if (isFinishing()) {
                                return;
                            }
                            if(checkIsFirstLogin()) {
                                // The null check keeps a second run of init, e.g. from
                                // onNewIntent, from opening a second popup.
                                if(xypw==null){
                                    xypw = new XieYiPopupWindow(AppStartActivity.this);
                                    xypw.showPopupWindow(findViewById(R.id.layout));
                                }
                            }else {
                                goToActivity();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private boolean checkIsFirstLogin() {
        return Preferences.getFirstEnter(true);
    }

    public void goToActivity() {
        MainActivity.start(this,null);
        finish();
    }
}
