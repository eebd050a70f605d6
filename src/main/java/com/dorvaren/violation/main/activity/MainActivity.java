/*
 * Main screen that can forward to another screen: start puts an optional target class in the
 * intent, and onCreate opens that target on top of the main screen and then starts the version
 * check. Both happen only on a fresh creation, so recreating the activity from saved state neither
 * reopens the target nor checks again.
 */
package com.dorvaren.violation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.utils.UpdateApp;

/**
 * 备注：主界面，底部五个tab由TabsFragment切换
 */
public class MainActivity extends BaseActivity {

    /**
     * 备注：启动主界面，target不为空时进入主界面后再打开target<p>
     */
    public static void start(Context context, Class<?> target) {
        Intent intent = new Intent(context, MainActivity.class);
        if (target != null) {
            // Class implements Serializable, so the class object itself travels as the extra.
            intent.putExtra(TARGET_CLASS, target);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main, true);
        //主界面没有返回
        setLeftLinearLayoutVisibility(View.GONE);
        if (savedInstanceState == null) {
            Class<?> target = (Class<?>) getIntent().getSerializableExtra(TARGET_CLASS);
            if (target != null) {
                startActivity(new Intent(this, target));
            }
            //检查版本更新
            UpdateApp.checkUpdate(this);
        }
    }
}
