package com.zallalix.navadurgalivewallpaper;

import android.app.Application;

/**
 * The application; its package name names the preferences file that every screen shares.
 */
public class COM_BLFOUR_WALLPAPER_Myapp extends Application {

    public static String packageName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so every screen can read this name for
        // the shared preferences file.
        packageName = getPackageName();
    }
}
