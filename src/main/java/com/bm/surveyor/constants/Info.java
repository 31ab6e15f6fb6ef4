package com.bm.surveyor.constants;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own package info, for the version sent with every request.
 */
public class Info {

    /**
     * An empty PackageInfo if the package can't be read, so the version fields are then null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // With flags 0 only the basic fields are filled; versionName and versionCode are among
            // them.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }
}
