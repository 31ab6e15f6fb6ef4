/*
 * Shows onboarding pages in a ViewPager. The pages are parsed with Gson from a JSON string stored
 * in preferences under "remoteConfigOnBoard". Each press of the next button moves one page
 * forward, and on the last page the button reads "Mulai". A press past the last page records that
 * the first start is done and opens the login screen with the task cleared.
 */
package com.bm.surveyor.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.bm.surveyor.R;
import com.bm.surveyor.adapters.OnBoard_Adapter;
import com.bm.surveyor.models.OnBoardModel;
import com.bm.surveyor.utils.PreferenceClass;
import com.bm.surveyor.utils.StatusBarUtil;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    public static Configuration config;
    public static DisplayMetrics displayMetrics;
    String TAG = OnBoardingActivity.class.getSimpleName();
    OnBoardModel onBoardModel;
    ArrayList<OnBoardModel.Response_value> onBoardItems = new ArrayList<>();
    private OnBoard_Adapter mAdapter;
    private ViewPager mPagerView;
    private AppCompatButton mNextBtn;
    private ImageView[] dots;
    private int dotsCount;
    private RequestManager glide;
    private int current;
    private RelativeLayout mRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime.getRuntime().gc();
        setContentView(R.layout.activity_on_boarding);

        initView();

        // Needs mRootLayout, so it must run after initView.
        StatusBarUtil.setTranslucentStatusBar(this, mRootLayout, 0);

        // Allows every operation on the main thread and installs a VM policy with no checks
        // enabled.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Must run before the adapter is created, because the adapter is given onBoardItems.
        loadData();

        mAdapter = new OnBoard_Adapter(this, onBoardItems);
        mPagerView.setAdapter(mAdapter);
        mPagerView.setCurrentItem(0);
        mPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int i, float v, int i2) {
                Runtime.getRuntime().freeMemory();
            }

            @Override
            public void onPageSelected(int position) {
                // Compares against dotsCount, which setUiPageViewController sets from the
                // adapter's page count. For example, with 3 pages, page index 2 shows "Mulai".
                if (position == dotsCount - 1) {
                    mNextBtn.setText("Mulai");
                } else {
                    mNextBtn.setText("Berikutnya");
                }
            }

            public void onPageScrollStateChanged(int i) {
                Runtime.getRuntime().freeMemory();
            }
        });
        // Sets dotsCount, which onClick and onPageSelected both use as the page count.
        setUiPageViewController();
    }

    private void initView() {
        mPagerView = findViewById(R.id.view_pager);
        mNextBtn = findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
        mRootLayout = findViewById(R.id.rootLayout);
    }

    public void loadData() {
        // onboarding pages come from the remote config stored in preferences
        onBoardModel = new Gson().fromJson(PreferenceClass.getString("remoteConfigOnBoard", ""), OnBoardModel.class);
        onBoardItems.addAll(onBoardModel.getResponse_value());
    }

    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];
    }

    private int getItem(int i) {
        return mPagerView.getCurrentItem() + i;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
                Runtime.getRuntime().gc();
                // For example, with 3 pages, a press on index 2 makes current 3. That is not below
                // 3, so the login screen opens.
                current = getItem(+1);
                if (current < dotsCount) {
                    mPagerView.setCurrentItem(current, true);
                } else {
                    launchHomeScreen();
                }
        }
    }

    private void launchHomeScreen() {
        Intent i = new Intent();
        // Stored as false in preferences before leaving the onboarding screen.
        PreferenceClass.putBoolean("firstStart", false);

        Intent intent;
        intent = new Intent(this, LoginActivity.class);

        // Opens the login screen with these task flags, and finish() keeps this activity from
        // staying behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        finish();
    }
}
