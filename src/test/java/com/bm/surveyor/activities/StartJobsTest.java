/*
 * Runs the app from its launcher screen through onboarding, login and the main screen's drawer,
 * checking which screen starts next and what PreferenceClass holds afterwards. splash() builds the
 * launcher and moves the main looper 3 s ahead so its delayed start has run. loginScreen() first
 * stores firstStart=false so the splash goes to login rather than onboarding. Tests that need a
 * session call loggedIn() instead of typing at the login form.
 */
package com.bm.surveyor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.fragments.HomeFragment;
import com.bm.surveyor.fragments.HomeFragmentAset;
import com.bm.surveyor.fragments.HomeFragmentNasional;
import com.bm.surveyor.fragments.HomeFragmentProvinsi;
import com.bm.surveyor.fragments.RekapFragment;
import com.bm.surveyor.utils.PreferenceClass;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: splash, onboarding, login, the main screen's drawer and logout, run from the launcher. */
public class StartJobsTest extends AppTest {

    /** The launcher after its 2 s delay. */
    private static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashScreenTVActivity.class).setup().get();
        // 3 s of main-looper time gets past the 2 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** The login screen that the splash opens on a later start. */
    private static LoginActivity loginScreen() {
        // With firstStart false, the splash skips onboarding.
        PreferenceClass.putBoolean("firstStart", false);
        return (LoginActivity) startNext(splash());
    }

    private static void type(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        // Checking happens on the click; an empty field sets an error on its EditText.
        login.findViewById(R.id.buttonLogin).performClick();
    }


    private static Fragment shown(MainActivity main) {
        // The fragment currently shown in frame_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void firstStartOnboardingPagesOnThenOpensLogin() {
        OnBoardingActivity onBoarding = (OnBoardingActivity) startNext(splash());
        ViewPager pager = onBoarding.findViewById(R.id.view_pager);
        TextView next = onBoarding.findViewById(R.id.btn_next);
        // Three pages: two clicks reach index 2, the last page, where the button reads "Mulai"; a
        // third click moves on to login.
        assertEquals(3, pager.getAdapter().getCount());
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Mulai", next.getText().toString());
        next.performClick();
        assertTrue(startNext(onBoarding) instanceof LoginActivity);
        // The default is true, so false shows that onboarding stored the flag.
        assertFalse(PreferenceClass.getBoolean("firstStart", true));
    }

    @Test
    public void seededUserOpensMainWithDrawerAndName() {
        LoginActivity login = loginScreen();
        type(login, "surveyor", "rahasia");
        // Login finishes on success, and the next started activity is the main screen.
        waitFor(login::isFinishing);
        MainActivity main = (MainActivity) startNext(login);
        TextView name = main.<NavigationView>findViewById(R.id.nav_view)
                .getHeaderView(0).findViewById(R.id.textViewUserName);
        assertEquals("surveyor", name.getText().toString());
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // Five drawer groups, matching the indexes used with pick: 0 to 3 open screens, and 4 logs
        // out.
        assertEquals(5, drawer.getExpandableListAdapter().getGroupCount());
        assertTrue(shown(main) instanceof HomeFragmentNasional);
        // Login stores the user's fid_upt as "3" and the typed password as the pin.
        assertEquals("3", PreferenceClass.getFid_upt());
        assertEquals("rahasia", PreferenceClass.getPin());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithServerMessage() {
        LoginActivity login = loginScreen();
        type(login, "surveyor", "salah");
        // The server's message arrives as a toast; the screen stays, nothing starts and no session
        // is stored.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User atau password salah", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceClass.isLoggedIn());
    }

    @Test
    public void offlineSplashSaysSoAndStays() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash shows a toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = splash();
        assertEquals("Cek Koneksi Internet Anda", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void logoutFromDrawerReturnsToLogin() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Group 4, child 0 logs out.
        pick(main, 4, 0);
        assertTrue(startNext(main) instanceof LoginActivity);
        assertFalse(PreferenceClass.isLoggedIn());
        // Logout clears the user name but keeps the stored API URL and the firstStart flag.
        assertEquals("", PreferenceClass.getUser_name());
        assertEquals(server.apiUrl(), PreferenceClass.getString("remoteConfigApiUrl"));
        assertFalse(PreferenceClass.getBoolean("firstStart", true));
    }

    @Test
    public void drawerPicksOpenTheirScreens() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each group/child pair opens one fragment; pair 1,2 also sets the subtitle to the unit's
        // name.
        pick(main, 0, 1);
        assertTrue(shown(main) instanceof HomeFragmentProvinsi);
        pick(main, 1, 2);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("UPTPJJ Jember", main.subTextTilte.getText().toString());
        pick(main, 2, 1);
        assertTrue(shown(main) instanceof HomeFragmentAset);
        pick(main, 3, 0);
        assertTrue(shown(main) instanceof RekapFragment);
    }

    @Test
    public void emptyFieldIsRefusedWithoutRequest() {
        LoginActivity login = loginScreen();
        type(login, "surveyor", "");
        assertEquals("Password tidak boleh kosong", ((EditText) login.findViewById(R.id.editTextPassword)).getError().toString());
        // A user name of one space counts as empty, so the name is trimmed before the check.
        type(login, " ", "rahasia");
        assertEquals("User Name tidak boleh kosong", ((EditText) login.findViewById(R.id.editTextUserName)).getError().toString());
        // No dialog at all means no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nextScreenStartsOnlyOnceTheConfigIsStored() {
        PreferenceClass.putBoolean("firstStart", false);
        Activity splash = Robolectric.buildActivity(SplashScreenTVActivity.class).setup().get();
        // Runs main-looper tasks one at a time, at most 100, until a start is requested, so the
        // check below sees the preference as it was when the next screen started.
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(server.apiUrl(), PreferenceClass.getString("remoteConfigApiUrl"));
    }

    @Test
    public void loggedInStartGoesStraightToMain() {
        loggedIn();
        Activity splash = splash();
        // A stored session skips login, and the splash finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
