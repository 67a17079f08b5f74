package com.zallalix.navadurgalivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class COM_BLFOUR_WALLPAPER_PolicyAct {

    /**
     * Creating one opens the shared preferences statically, so pref and editor can be used from
     * anywhere afterwards.
     */
    public static class MyUtils {
        public static SharedPreferences pref;
        public static SharedPreferences.Editor editor;

        /**
         * Each new MyUtils replaces both statics. It relies on Myapp.onCreate having set
         * packageName first.
         */
        public MyUtils(Context context) {
            pref = context.getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, Context.MODE_PRIVATE);
            editor = pref.edit();
        }
    }
}
