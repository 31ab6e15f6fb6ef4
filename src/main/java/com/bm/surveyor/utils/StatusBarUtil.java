package com.bm.surveyor.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a screen draw under the status bar, which takes the given colour (0 is transparent).
 */
public class StatusBarUtil {

    /**
     * The view keeps its content below the status bar through fitsSystemWindows.
     */
    public static void setTranslucentStatusBar(Activity activity, View view, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only has an effect while this flag is set, so the flag goes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
        // insets fixed as bars show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        view.setFitsSystemWindows(true);
    }
}
