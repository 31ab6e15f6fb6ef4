package com.bm.surveyor;

import android.app.Application;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import com.bm.surveyor.utils.PreferenceClass;

import java.util.Locale;

/**
 * Application class: keeps the Indonesian locale, the configuration and the display metrics that
 * screens read statically, and opens the preferences before any activity starts.
 */
public class BMSAplication extends Application {

    public static Configuration config;
    public static DisplayMetrics displayMetrics;
    public static Locale localeID;

    @Override
    public void onCreate() {
        super.onCreate();
        localeID = new Locale("in", "ID");
        // A copy of the resource configuration, so setting its locale leaves the configuration the
        // resources hold untouched.
        config = new Configuration(getResources().getConfiguration());
        config.locale = localeID;
        displayMetrics = getResources().getDisplayMetrics();
        // Opened here, before any activity's onCreate, so every screen can read the stored session
        // from its first line.
        PreferenceClass.init(this);

        // Some screens read response bodies on the main thread (the direct OkHttp tasks of the
        // road maps), so thread checks are off for the whole process, as OnBoardingActivity does.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
