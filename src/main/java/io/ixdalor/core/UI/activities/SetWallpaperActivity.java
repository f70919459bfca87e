/*
 * Shows the free and full offers for the wallpaper and routes the user to buying it or setting it.
 * The labels give counts of pro and free falling items and of pro fonts. Premium state and price
 * come from the BillingHelper singleton. updateUIPremium redraws the buttons and boxes from them
 * at creation and again on each premium or price event received through EventBus while the
 * activity is started. Purchases go through an OPFIab activity helper, which needs activity
 * results forwarded to it.
 */
package io.ixdalor.core.UI.activities;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.Data.Data;
import io.ixdalor.core.Data.Item;
import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.CodeHelper;
import io.ixdalor.core.UI.helpers.FontManager;
import io.ixdalor.core.UI.views.CustomFontTextView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.onepf.opfiab.OPFIab;
import org.onepf.opfiab.api.ActivityIabHelper;

public class SetWallpaperActivity extends AppCompatActivity {

    /**
     * Epoch milliseconds written by both this activity and ConfigurationSelectActivity in their
     * lifecycle callbacks.
     */
    public static long lastShown = 0;
    /**
     * Intent extra: when true, setting the wallpaper just finishes back to the caller instead of
     * opening the picker flow.
     */
    public static final String EXTRA_FROM_PREVIEW = "from_preview";
    private ActivityIabHelper mBillingHelper;
    private boolean mIsLaunchedFromPreview;

    private Button mPurchaseButton;
    private Button mPreviewButton;

    private TextView mFullFallingItems;

    private TextView mFreeFallingItems;
    private TextView mExtraFontsText;
    private ImageView mBackground;
    private View mFreeContainer;
    private View mMainView;

    private CodeHelper mCodeHelper;

    private View mMoreTitleContainer;
    private Button mMoreButton;
    private View mMoreArrow;
    private CustomFontTextView mMoreTitle;
    private CustomFontTextView mMoreDesc;
    private CustomFontTextView mFullTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stamped again in onResume, onPause and onDestroy.
        lastShown = new Date().getTime();

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_set_wallpaper);

        // Asks the billing helper to recheck the purchase; updates sent as events reach this
        // activity only between onStart and onStop.
        BillingHelper.getInstance().recheckPurchase();
        mIsLaunchedFromPreview = getIntent().getBooleanExtra(EXTRA_FROM_PREVIEW, false);

        mFreeContainer = findViewById(R.id.free_container);
        mBillingHelper = OPFIab.getActivityHelper(this);
        mPurchaseButton = findViewById(R.id.btnPurchase);
        mPreviewButton = findViewById(R.id.btnPreview);
        mFullFallingItems = findViewById(R.id.full_items);
        mFreeFallingItems = findViewById(R.id.free_items);
        mExtraFontsText = findViewById(R.id.full_fonts);

        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetWallpaperActivity.this, PreviewActivity.class);
                startActivity(intent);
            }
        });

        mMainView = findViewById(R.id.main_view);
        mBackground = findViewById(R.id.background);

        mMoreTitleContainer = findViewById(R.id.more_title_container);

        mMoreButton = findViewById(R.id.btnBrowse);
        mMoreArrow = findViewById(R.id.arrow);
        mMoreTitle = findViewById(R.id.more_title);
        mMoreDesc = findViewById(R.id.more_desc);

        mFullTitle = findViewById(R.id.full_title);

        // tapping the views in the right order toggles the unlocked state
        mCodeHelper = new CodeHelper();
        // Letters come from the listeners below: the main view sends b, the full title sends t,
        // and the more button, title and arrow each send m. The listener runs when the helper
        // reports that the code was entered.
        mCodeHelper.addCodes("btmtb");
        mCodeHelper.setListener(new CodeHelper.CodeEnteredListener() {
            @Override
            public void onCodeEntered(String codeResult)
            {
                // Each completed code flips isUnlocked and shows a short toast with the new state.
                if(BillingHelper.getInstance().isUnlocked) {
                    Toast.makeText(SetWallpaperActivity.this, "locked", Toast.LENGTH_SHORT).show();
                    BillingHelper.getInstance().updateUnlocked(false);
                }
                else {
                    Toast.makeText(SetWallpaperActivity.this, "unlocked", Toast.LENGTH_SHORT).show();
                    BillingHelper.getInstance().updateUnlocked(true);
                }

            }
        });

        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeHelper.enterCodePart("b");
            }
        });

        // One listener serves the button, the title and the arrow, so each of them shows the toast
        // and enters the same letter.
        View.OnClickListener moreClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(SetWallpaperActivity.this, "Coming Soon...", Toast.LENGTH_LONG).show();
                mCodeHelper.enterCodePart("m");
            }
        };

        mMoreButton.setOnClickListener(moreClick);
        mMoreTitle.setOnClickListener(moreClick);
        mMoreArrow.setOnClickListener(moreClick);

        mFullTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeHelper.enterCodePart("t");
            }
        });

        // Here the backdrop is the photo just after the preview index, so photos needs at least
        // previewPhotoIndex + 2 entries.
        final int backPhotoResId = Data.getInstance(this).photos[Data.getInstance(this).previewPhotoIndex + 1];
        mBackground.setImageResource(backPhotoResId);

        findViewById(R.id.btnSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });

        // Once the user is premium, the same button sets the wallpaper; otherwise it starts the
        // purchase of product premium1 through OPFIab.
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BillingHelper.getInstance().isPremium) {
                    setWallpaper();
                }else {
                    mBillingHelper.purchase("premium1");
                }
            }
        });

        // Runs once here with the state known at creation; the event subscribers repeat it after
        // later changes.
        updateUIPremium();

        // Splits the items by isPro: three pro items and two free ones make the full box read 3
        // and the free box read 2. A null array would throw here.
        Item[] fallingObjects = Data.getInstance(this).fallingObjects;

        int proOnly = 0;
        int freeOnly = 0;
        for(int i = 0; i < fallingObjects.length; i++) {
            if(fallingObjects[i].isPro)
                proOnly++;
            else
                freeOnly++;
        }
        mFullFallingItems.setText(getString(R.string.falling_items, proOnly));
        mFreeFallingItems.setText(getString(R.string.falling_items, freeOnly));

        final FontManager.Font[] fonts = FontManager.getInstance(this).fonts;

        int fullFonts = 0;

        for(int i = 0; i < fonts.length; i++) {
            if(fonts[i].isPro)
                fullFonts++;
        }

        // The extra-fonts line counts only pro fonts and is hidden when there are none.
        if(fullFonts > 0) {
            mExtraFontsText.setText(getString(R.string.full_extra_fonts, fullFonts));
            mExtraFontsText.setVisibility(View.VISIBLE);
        } else {
            mExtraFontsText.setVisibility(View.GONE);
        }
    }

    /**
     * Premium users see a select button, no free column and no preview button, and a big more box.
     * Other users see the buy button, with the price in it once premiumPrice is non-empty, and a
     * compact more box.
     */
    private void updateUIPremium()
    {
        if(BillingHelper.getInstance().isPremium) {
            mPurchaseButton.setText(R.string.select);
            mFreeContainer.setVisibility(View.GONE);
            mPreviewButton.setVisibility(View.GONE);
            mFullTitle.setText(R.string.wallpaper_title);
        } else {
            mFullTitle.setText(R.string.full_version_title);
            mFreeContainer.setVisibility(View.VISIBLE);
            mPreviewButton.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(BillingHelper.getInstance().premiumPrice))
                mPurchaseButton.setText(getString(R.string.buy_button_price, BillingHelper.getInstance().premiumPrice));
            else
                mPurchaseButton.setText(R.string.buy_button);
        }

        updateMoreBox(BillingHelper.getInstance().isPremium);
    }

    /**
     * The big box aligns the title container to the start and shows the button and description.
     * The small box centres it and shows only the arrow and a coloured title. The cast requires
     * the container's parent to be a LinearLayout.
     */
    private void updateMoreBox(boolean isBigBox) {
        if(isBigBox) {
            ((LinearLayout.LayoutParams)mMoreTitleContainer.getLayoutParams()).gravity = Gravity.START;
            mMoreArrow.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.VISIBLE);

            mMoreTitle.setTextColor(Color.WHITE);
            mMoreDesc.setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout.LayoutParams)mMoreTitleContainer.getLayoutParams()).gravity = Gravity.CENTER;
            mMoreArrow.setVisibility(View.VISIBLE);
            mMoreButton.setVisibility(View.GONE);

            mMoreTitle.setTextColor(Color.parseColor("#EEFF74"));
            mMoreDesc.setVisibility(View.GONE);
        }
    }

    /**
     * When the activity was opened from preview, finishing returns there. Otherwise the
     * configuration screen opens unless its preference is false, the default being true. With it
     * off, the live wallpaper preview opens directly, and a missing handler is only logged.
     */
    private void setWallpaper() {
        if(mIsLaunchedFromPreview) {
            finish();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if(sp.getBoolean(getString(R.string.pref_key_show_configuration_activity), true)) {
                Intent intent = new Intent(this, ConfigurationSelectActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Intent prepareIntent = new Intent(
                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                prepareIntent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(this, MovingWallpaperService.class));
                try {
                    startActivity(prepareIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } catch (ActivityNotFoundException e) {
                    Log.e("test", "err=" + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded so the OPFIab helper can handle the purchase flow it started
        // from this activity.
        mBillingHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lastShown = new Date().getTime();
    }

    /**
     * Delivery on the main thread lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumChangedEvent(BillingHelper.PremiumChangedEvent premiumChangedEvent) {
        updateUIPremium();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPriceChangedEvent(BillingHelper.PriceUpdatedEvent event) {
        updateUIPremium();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the register call in onStart, so events reach the activity only while it is
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        lastShown = new Date().getTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        lastShown = new Date().getTime();
    }
}
