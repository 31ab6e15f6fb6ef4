package com.bm.surveyor.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bm.surveyor.R;
import com.bm.surveyor.utils.DetectConnection;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.RequestUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Splash screen that waits two seconds, checks connectivity, loads Firebase Remote Config into
 * preferences and then opens onboarding on a first start, else the main or the login screen.
 */
public class SplashScreenTVActivity extends AppCompatActivity {
    private static final String TAG = SplashScreenTVActivity.class.getSimpleName();
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Seconds passed to fetch(); this is the only place it is used.
     */
    private int cacheExpiration = 120; // 2 menit
    boolean isFirstStart;
    private final Handler handle = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade applies to the transition into this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        // Koneksi ke service Firebase Remote Config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Lets the layout extend under the system bars for a full-screen splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash_screen);
        ImageView img=findViewById(R.id.imageView);
        //first app check boolean
        isFirstStart=PreferenceClass.getBoolean("firstStart",true);
        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);

        img.startAnimation(aniSlide);
        // Work is deferred 2000 ms so the fade-in animation can play before any navigation
        // happens; a splash closed before then drops it in onDestroy.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        },2000);

    }

    @Override
    protected void onDestroy() {
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * With no connection the user only sees a toast and stays on the splash; nothing retries and
     * no screen is opened.
     */
    private void start() {


        if (!DetectConnection.isOnline(this)) {
            Toast.makeText(this, "Cek Koneksi Internet Anda", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d(TAG, "start: running");

        // Mengatur dafault config
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.default_config);

        // Navigation is triggered from here, so the next screen opens only after the fetch and the
        // activate complete, whether they succeeded or failed.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // This nested activate runs asynchronously; cekFirst runs at its end, so the next
                // screen starts only after the preference values and RequestUtils URL are written.
                firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        // jika sudah berhasil/complete

                        PreferenceClass.putString("remoteConfigApiUrl", firebaseRemoteConfig.getString("apiUrl"));
                        PreferenceClass.putString("remoteConfigMinVersionCode", firebaseRemoteConfig.getString("minVersionCode"));
                        PreferenceClass.putString("remoteConfigOnBoard", firebaseRemoteConfig.getString("onBoard"));
                        PreferenceClass.putString("remoteConfigForceUpdate", firebaseRemoteConfig.getString("forceUpdate"));
                        PreferenceClass.putString("remoteConfigLatCenter", firebaseRemoteConfig.getString("latCenter"));
                        PreferenceClass.putString("remoteConfigLongCenter", firebaseRemoteConfig.getString("longCenter"));
                        PreferenceClass.putString("remoteConfigZoomCenter", firebaseRemoteConfig.getString("zoomCenter"));


                        // Sets the base URL that RequestUtils uses for later requests.
                        RequestUtils.setUrl(firebaseRemoteConfig.getString("apiUrl"));
                        Log.d(TAG, "onComplete: " + firebaseRemoteConfig.getString("apiUrl"));
                        Log.d(TAG, "onComplete: " + firebaseRemoteConfig.getString("onBoard"));
                        // Runs once the activate completes, which also covers a failed fetch,
                        // and finishes this activity.
                        cekFirst();
                    }
                });
            }
        });

        // A second, separate fetch whose result is only logged on failure; it does not affect
        // navigation.
        firebaseRemoteConfig.fetch(cacheExpiration).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * A first start opens onboarding; otherwise login state decides the destination. Every branch
     * calls finish() so Back does not return to the splash.
     */
    private void cekFirst() {
        if (isFirstStart) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
            return;
        }
        if(PreferenceClass.isLoggedIn()){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }else{
            //Redirecting user to Login Screen
            Intent i=new Intent(SplashScreenTVActivity.this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            //Closing SplashScreen Activity
            finish();

        }
    }
}
