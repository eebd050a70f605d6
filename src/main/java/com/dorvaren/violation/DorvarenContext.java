/*
 * Process-wide singleton holding the context, the default SharedPreferences and the logged-in
 * User. init must run before getInstance, which otherwise returns null. The current user is cached
 * in memory and loaded lazily from Preferences. Setting the user also saves the user-info string.
 */
package com.dorvaren.violation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvaren.violation.common.config.Preferences;
import com.dorvaren.violation.common.config.ServerConfig;
import com.dorvaren.violation.user.model.User;

import java.io.File;

public class DorvarenContext {

    public Context mContext;
    private DorvarenApplication application;
    private SharedPreferences mPreferences;
    private static DorvarenContext mDemoContext;

    private User currentUser;

    public static DorvarenContext getInstance() {
        return mDemoContext;
    }

    public static void init(Context context){
        // Only the first call builds the instance, so later calls with another context keep the
        // original one.
        if(mDemoContext == null){
            mDemoContext = new DorvarenContext(context);
        }
    }

    /**
     * Treats the argument as a directory name: "logs" yields FILE_SYS_DIR/logs, created with any
     * parents if absent; the path is returned whatever mkdirs reports.
     */
    public String getFileSysDir(String file) {
        File f = new File(ServerConfig.FILE_SYS_DIR, file);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public Context getmContext() {
        return mContext;
    }

    private DorvarenContext(Context context) {
        mContext = context;
        // The application context must be a DorvarenApplication, or this cast throws.
        application = (DorvarenApplication) context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    public SharedPreferences getmPreferences() {
        return mPreferences;
    }

    public DorvarenApplication getApplication() {
        return application;
    }

    public void setApplication(DorvarenApplication application) {
        this.application = application;
    }

    public User getCurrentUser() {
        // If storage also has no user this returns null, and the lookup is retried on the next
        // call.
        if (currentUser == null) {
            //内存中没有时尝试从本地存储读取
            currentUser = Preferences.getCurrentUser();
        }
        return currentUser;
    }

    public void setCurrentUser(User currentUser, String userInfo) {
        // The object and the string are kept separately: memory gets the object, storage the
        // string. After a restart, getCurrentUser rebuilds from the string, so the two should
        // describe the same user.
        this.currentUser = currentUser;
        //保存当前用户信息
        Preferences.setCurrentUser(userInfo);
    }


}
