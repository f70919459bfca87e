/*
 * Lets the user pick a version with falling items or a plain one before the live wallpaper is set.
 * Both horizontal lists share one PreviewAdapter and drift sideways on each timer tick. A finger
 * lift on a list, or a click on its label, stores the choice in default shared preferences and
 * opens the system picker. When the picker returns, the task is finished. Each lifecycle callback
 * stamps SetWallpaperActivity.lastShown with the current time.
 */
package io.ixdalor.core.UI.activities;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import io.ixdalor.core.Data.Data;
import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.PreviewAdapter;
import io.ixdalor.core.UI.helpers.Timer;

import java.util.Date;

public class ConfigurationSelectActivity extends AppCompatActivity {

    private static final int REQ_CODE_WALLPAPER = 2133;
    private RecyclerView mCoolList;
    private RecyclerView mCleanList;
    private View mCleanVersionView;
    private View mCoolVersionView;
    private PreviewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The feature is requested before super.onCreate and setContentView, because window
        // features must be set before content exists; the bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_select);

        // The backdrop is the photo two places after the preview index, so photos must hold at
        // least previewPhotoIndex + 3 entries.
        final int backPhotoResId = Data.getInstance(this).photos[Data.getInstance(this).previewPhotoIndex + 2];
        ((ImageView)findViewById(R.id.background)).setImageResource(backPhotoResId);

        mCoolList = findViewById(R.id.list_cool_version);
        mCleanList = findViewById(R.id.list_clean_version);

        mCleanVersionView = findViewById(R.id.clean_version);
        mCoolVersionView = findViewById(R.id.cool_version);

        mAdapter = new PreviewAdapter(this);

        // start both lists in the middle of the range so they can scroll endlessly
        mCoolList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCoolList.setItemAnimator(new DefaultItemAnimator());
        mCoolList.setAdapter(mAdapter);
        // The start position is the largest multiple of the real item count at or below
        // Integer.MAX_VALUE / 2. With 5 items, 1073741823 % 5 is 3, which gives 1073741820. A real
        // count of zero would throw ArithmeticException here.
        mCoolList.getLayoutManager().scrollToPosition(Integer.MAX_VALUE/2 - (Integer.MAX_VALUE/2 % mAdapter.getRealItemCount()));
        // Returning true consumes every touch, so the list can't be dragged by hand and only the
        // timer moves it. Touching this list picks the version with falling items.
        mCoolList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // one choice a touch, when the finger lifts
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectVersion(false);
                }
                return true;
            }
        });

        mCleanList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCleanList.setItemAnimator(new DefaultItemAnimator());
        mCleanList.setAdapter(mAdapter);
        mCleanList.getLayoutManager().scrollToPosition(Integer.MAX_VALUE/2 - (Integer.MAX_VALUE/2 % mAdapter.getRealItemCount()));
        // Touching this list picks the version without falling items.
        mCleanList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // one choice a touch, when the finger lifts
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectVersion(true);
                }
                return true;
            }
        });

        // mUpdateTimer is created with the instance, before onCreate, so it already exists here;
        // onResume starts it again later.
        mUpdateTimer.start();

        mCleanVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectVersion(true);
            }
        });
        mCoolVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectVersion(false);
            }
        });
    }

    /**
     * The preference holds the inverse of the argument: choosing clean stores false for falling
     * items. apply writes in the background, so next runs without waiting for the write.
     */
    public void selectVersion(boolean isCleanSelected) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(getString(R.string.pref_key_activate_falling_items), !isCleanSelected);
        editor.apply();
        next();
    }

    /**
     * Each tick scrolls both lists by one pixel, which gives the slow drift. The null check skips
     * any tick that arrives before the lists are found.
     */
    private Timer mUpdateTimer = new Timer(100) {
        @Override
        public void onTick(Timer timer) {
            if(mCoolList != null) {
                mCoolList.smoothScrollBy(1, 0);
                mCleanList.smoothScrollBy(1, 0);
            }
        }
    };

    /**
     * Tries three ways to reach a wallpaper picker, each one only when the one before throws
     * ActivityNotFoundException. First comes the live wallpaper preview with this service
     * preselected, then the general live wallpaper chooser, then a custom action. Only the first
     * two are started for a result, so only they lead onActivityResult to close the task. If all
     * three fail, the error is logged.
     */
    private void next() {
        try {
            final ComponentName componentName = new ComponentName(this,
                    MovingWallpaperService.class);
            final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    componentName);
            startActivityForResult(intent, REQ_CODE_WALLPAPER);

            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (ActivityNotFoundException anf)
        {
            try {
                Intent intent = new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQ_CODE_WALLPAPER);

                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } catch (ActivityNotFoundException chooserNotFound) {

                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } catch (ActivityNotFoundException nookNotFound) {
                    nookNotFound.printStackTrace();
                    Log.e("test", "err=" + nookNotFound.getMessage());
                }
            }
        }
    }

    /**
     * Finishes with the reverse of the slide animations used when moving forward.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the drift that onPause stops.
        mUpdateTimer.start();

        SetWallpaperActivity.lastShown = new Date().getTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUpdateTimer.stop();

        SetWallpaperActivity.lastShown = new Date().getTime();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SetWallpaperActivity.lastShown = new Date().getTime();
    }

    @Override
    protected void onDestroy() {
        SetWallpaperActivity.lastShown = new Date().getTime();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the picker, whatever its code, finishes this activity and those below it
        // in the task with the same affinity.
        if (requestCode == REQ_CODE_WALLPAPER) {
            ActivityCompat.finishAffinity(this);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
