/*
 * Installs multidex support first. Then, only when running in the app's main process, it
 * initialises ServerConfig, the DorvarenContext singleton and the xUtils framework, and registers
 * the app with WeChat. The process check matches this process's pid and name against the
 * running-process list. WeChat registration runs once at startup and again whenever WeChat sends
 * its refresh broadcast.
 */
package com.dorvaren.violation;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.multidex.MultiDex;

import com.dorvaren.violation.common.config.ServerConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.xutils.x;

public class DorvarenApplication extends Application {

    private IWXAPI api;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // by the time startup code uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every process of the app creates its own Application, so this guard keeps the setup
        // steps to the main process.
        if (isMainProcess()) {
            ServerConfig.init(this);
            // 上下文初始化
            DorvarenContext.init(this);
            x.Ext.init(this);
            regToWx();
        }
    }

    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Returns true only for an entry with both this pid and a name equal to the package name,
        // so a process named like "pkg:remote" fails.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {
            // Registers the app again each time WeChat sends the refresh broadcast.
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

}
