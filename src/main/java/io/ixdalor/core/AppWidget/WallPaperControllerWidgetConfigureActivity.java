/*
 * Configuration screen for one home-screen widget instance. It reads the widget id from the
 * launching intent and loads that widget's `WidgetSettings`. The user can then edit colors, fonts,
 * title size and whether navigation is shown. Every edit writes straight into the shared
 * `mWidgetSettings` object and then calls `updatePreview`, which redraws an in-layout preview and
 * the setting swatches from that object. Nothing is persisted until the accept menu item saves,
 * refreshes the widget through `WallPaperControllerWidget` and returns `RESULT_OK` with the id;
 * leaving any other way keeps the `RESULT_CANCELED` set at start.
 */
package io.ixdalor.core.AppWidget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.pavlospt.CircleView;
import com.mikepenz.entypo_typeface_library.Entypo;
import com.mikepenz.iconics.IconicsDrawable;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontPickerDialog;
import io.ixdalor.core.Utils;

public class WallPaperControllerWidgetConfigureActivity extends AppCompatActivity implements FontPickerDialog.FontPickerDialogListener {

    private TextView mTitleSizeDisplayView;
    private SeekBar mTitleSizeView;
    private View mBackgroundContainer;
    private TextView mTitleFontNameView;
    private TextView mSubtitleFontNameView;
    private CircleView mTitleColorView;
    private CircleView mSubtitleColorView;
    private CircleView mNavColorView;
    private CircleView mBackgroundColorView;
    private Switch mNavigationSwitch;

    private View mNavigationContainer;
    private View mNavigationColorContainer;
    private View mTitleColorContainer;
    private View mTitleFontContainer;
    private View mSubtitleColorContainer;
    private View mSubtitleFontContainer;
    private ImageView mWidgetNextButton;
    private ImageView mWidgetPrevButton;
    private View mWidgetRootView;
    private ImageView mWidgetTitleView;
    private ImageView mWidgetSubtitleView;

    /**
     * Starts as `INVALID_APPWIDGET_ID`, so a launch without the extra is caught by `loadWidgetId`.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Holds the values being edited; changes stay in memory until the accept action calls `save`.
     */
    private WidgetSettings mWidgetSettings;
    private static final int MENU_ITEM_ACCEPT = 1;
    /**
     * Request codes for the font picker, also used as its fragment tags; `onFontSelected` compares
     * against the title code only, so any other code updates the subtitle font.
     */
    public static final String RESPONSE_TITLE_FONT = "titleFont";
    public static final String RESPONSE_SUBTITLE_FONT = "subtitleFont";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set first so that pressing back or finishing early reports cancellation to the widget
        // host; only the accept action replaces it with `RESULT_OK`.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.wall_paper_controller_widget_configure);
        // `loadWidgetId` has already called `finish` when it returns true, and returning here
        // keeps the settings and views from being touched without a valid id.
        if (loadWidgetId())
            return;

        mWidgetSettings = new WidgetSettings(WallPaperControllerWidgetConfigureActivity.this, mAppWidgetId);
        mWidgetSettings.load();

        // Masks off the alpha byte before formatting, e.g. the default `0xFFEEFF74` gives
        // "#EEFF74"; the string is only logged.
        String hexColor = String.format("#%06X", (0xFFFFFF & mWidgetSettings.titleColor));

        Log.i("test", "hexColor=" + hexColor);

        // Must run before the seek bar setup and `setUpListeners`, which use the bound fields.
        bindViews();
        // The seek bar is zero-based, so the size range is shifted by `MIN_FONT_SIZE`: max is 7 -
        // 3 = 4, and the default size 6 becomes progress 3. Progress is set before the listener is
        // attached, so this does not fire it; `updatePreview` fills in the label instead.
        mTitleSizeView.setMax(WidgetSettings.MAX_FONT_SIZE - WidgetSettings.MIN_FONT_SIZE);
        mTitleSizeView.setProgress(mWidgetSettings.titleSize - WidgetSettings.MIN_FONT_SIZE);
        setUpListeners();
        updatePreview();
    }

    /**
     * Each color row opens a picker seeded with the current value; OK stores the picked color and
     * redraws the preview, while cancel leaves the settings unchanged.
     */
    private void setUpListeners() {
        mTitleColorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog(mWidgetSettings.titleColor, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mWidgetSettings.titleColor = selectedColor;
                        updatePreview();
                    }
                });
            }
        });

        mSubtitleColorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog(mWidgetSettings.subtitleColor, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mWidgetSettings.subtitleColor = selectedColor;
                        updatePreview();
                    }
                });
            }
        });

        mBackgroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog(mWidgetSettings.backColor, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mWidgetSettings.backColor = selectedColor;
                        updatePreview();
                    }
                });
            }
        });

        mNavigationColorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog(mWidgetSettings.navColor, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mWidgetSettings.navColor = selectedColor;
                        updatePreview();
                    }
                });
            }
        });

        // Tapping the row only flips the switch, so the switch's change listener stays the single
        // place that updates `showNavigation`.
        mNavigationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationSwitch.setChecked(!mNavigationSwitch.isChecked());
            }
        });

        // Also fires when `updatePreview` calls `setChecked`, but `CompoundButton` only notifies
        // on an actual change, and by then the value already matches, so no redraw loop forms.
        mNavigationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mWidgetSettings.showNavigation = isChecked;
                updatePreview();
            }
        });

        mTitleFontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picked font comes back through `onFontSelected` together with this request
                // code.
                FontPickerDialog d = new FontPickerDialog();
                d.setRequestCode(RESPONSE_TITLE_FONT);
                d.show(getFragmentManager(), RESPONSE_TITLE_FONT);

            }
        });

        mSubtitleFontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FontPickerDialog d = new FontPickerDialog();
                d.setRequestCode(RESPONSE_SUBTITLE_FONT);
                d.show(getFragmentManager(), RESPONSE_SUBTITLE_FONT);

            }
        });


        mTitleSizeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress back to the size in tenths: progress 3 gives 6, shown as "60%"
                // (the digit plus "0%"), matching the 0.6 title weight used in `updatePreview`.
                int value = progress + WidgetSettings.MIN_FONT_SIZE;
                mTitleSizeDisplayView.setText(value + "0%");
                mWidgetSettings.titleSize = value;

                // Programmatic changes still update the label and setting but skip the redraw.
                if (fromUser)
                    updatePreview();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Looks up both the preview views and the setting rows from the content view; it must run
     * after `setContentView`.
     */
    private void bindViews() {
        mWidgetTitleView = findViewById(R.id.title);
        mWidgetSubtitleView = findViewById(R.id.subtitle);
        mWidgetPrevButton = findViewById(R.id.prev);
        mWidgetNextButton = findViewById(R.id.next);
        mWidgetRootView = findViewById(R.id.widget_root);
        mTitleColorContainer = findViewById(R.id.title_color_container);
        mTitleFontContainer = findViewById(R.id.title_font_container);
        mSubtitleColorContainer = findViewById(R.id.subtitle_color_container);
        mSubtitleFontContainer = findViewById(R.id.subtitle_font_container);
        mBackgroundContainer = findViewById(R.id.background_color_container);
        mNavigationContainer = findViewById(R.id.navigations_container);
        mNavigationColorContainer = findViewById(R.id.nav_color_container);
        mTitleColorView = findViewById(R.id.title_color);
        mSubtitleColorView = findViewById(R.id.subtitle_color);
        mNavColorView = findViewById(R.id.nav_color);
        mBackgroundColorView = findViewById(R.id.background_color);
        mNavigationSwitch = findViewById(R.id.show_navigation);
        mTitleFontNameView = findViewById(R.id.title_font_name);
        mSubtitleFontNameView = findViewById(R.id.subtitle_font_name);
        mTitleSizeView = findViewById(R.id.title_size);
        mTitleSizeDisplayView = findViewById(R.id.title_size_display);
    }

    /**
     * Returns true when the activity has been finished because the intent has no extras or carries
     * an invalid id; the caller must stop at that point.
     */
    private boolean loadWidgetId() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the whole preview and every setting control from `mWidgetSettings`, so it can be
     * called after any single change. The chevrons are tinted with the navigation color at 35dp.
     * Title and subtitle are drawn into bitmaps by `Utils.getFontBitmap` with their color and
     * font.
     */
    private void updatePreview() {

        IconicsDrawable prevImage = new IconicsDrawable(this).icon(Entypo.Icon.ent_chevron_thin_left).color(mWidgetSettings.navColor).sizeDp(35);
        IconicsDrawable nextImage = new IconicsDrawable(this).icon(Entypo.Icon.ent_chevron_thin_right).color(mWidgetSettings.navColor).sizeDp(35);

        mWidgetNextButton.setImageDrawable(nextImage);
        mWidgetPrevButton.setImageDrawable(prevImage);
        mWidgetRootView.setBackgroundColor(mWidgetSettings.backColor);
        mWidgetNextButton.setVisibility(mWidgetSettings.showNavigation ? View.VISIBLE : View.GONE);
        mWidgetPrevButton.setVisibility(mWidgetSettings.showNavigation ? View.VISIBLE : View.GONE);

        Bitmap title = Utils.getFontBitmap(this, getString(R.string.example), mWidgetSettings.titleColor, 100f, mWidgetSettings.titleFont);
        // Replaces the previous preview bitmap and recycles it, since each call creates new
        // bitmaps.
        recycleAndSetBitmap(mWidgetTitleView, title);

        Bitmap subtitle = Utils.getFontBitmap(this, getString(R.string.widget_example_description), mWidgetSettings.subtitleColor, 100f, mWidgetSettings.subtitleFont);
        recycleAndSetBitmap(mWidgetSubtitleView, subtitle);

        // Title and subtitle share their parent by weight: size 6 gives 0.6 and 0.4, and the
        // allowed range 3..7 gives title weights 0.3 to 0.7.
        setWeight(mWidgetTitleView, mWidgetSettings.titleSize / 10f);
        setWeight(mWidgetSubtitleView, 1 - (mWidgetSettings.titleSize / 10f));

        // Keeps the switch and size label in step with the settings after changes made elsewhere,
        // such as tapping the row.
        mNavigationSwitch.setChecked(mWidgetSettings.showNavigation);
        mTitleSizeDisplayView.setText(mWidgetSettings.titleSize + "0%");

        mNavColorView.setFillColor(mWidgetSettings.navColor);
        mTitleColorView.setFillColor(mWidgetSettings.titleColor);
        mSubtitleColorView.setFillColor(mWidgetSettings.subtitleColor);
        mBackgroundColorView.setFillColor(mWidgetSettings.backColor);

        mTitleFontNameView.setText(mWidgetSettings.titleFont.name);
        mSubtitleFontNameView.setText(mWidgetSettings.subtitleFont.name);
    }

    /**
     * Only takes effect when the view sits in a `LinearLayout`; otherwise the weight is silently
     * ignored. The params are passed back through `setLayoutParams` so the new weight triggers a
     * layout pass.
     */
    private void setWeight(View view, float weight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.weight = weight;
            view.setLayoutParams(llp);
        }
    }


    /**
     * The new drawable is installed before the old bitmap is recycled, so the `ImageView` never
     * draws a recycled bitmap. Only bitmaps held by a `BitmapDrawable` are recycled; any other
     * drawable, or none, is simply replaced.
     */
    private void recycleAndSetBitmap(ImageView imageView, Bitmap bitmap) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap oldBitmap = bitmapDrawable.getBitmap();
            imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            oldBitmap.recycle();
        } else {
            imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }


    /**
     * A null color leaves the picker at its own initial color; otherwise it opens on the current
     * value. The positive button hands the chosen color to `onPick`, and cancel only closes the
     * dialog.
     */
    private void showColorDialog(Integer color, ColorPickerClickListener onPick) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.color_dialog_title)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, onPick)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        if (color != null)
            builder.initialColor(color);

        builder.build().show();

    }


    /**
     * A pro font without premium opens the purchase dialog and returns early, leaving the picker
     * open and the settings unchanged. Otherwise the font goes to the title or subtitle by request
     * code, the preview is redrawn, and the picker is closed.
     */
    @Override
    public void onFontSelected(FontPickerDialog dialog, String requestCode) {

        if (dialog.getSelectedFont().isPro && !BillingHelper.getInstance().isPremium) {
            BillingHelper.getInstance().showPurchaseDialog(this);
            return;
        }

        if (requestCode.equals(RESPONSE_TITLE_FONT)) {
            mWidgetSettings.titleFont = dialog.getSelectedFont();
        } else {
            mWidgetSettings.subtitleFont = dialog.getSelectedFont();
        }
        updatePreview();
        dialog.dismiss();
    }


    /**
     * Adds a single accept action that always shows in the app bar; its id is what
     * `onOptionsItemSelected` checks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ACCEPT, Menu.NONE, R.string.ok);
        item.setIcon(R.drawable.ic_done);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Accept persists the settings, then redraws the real widget, then returns the widget id with
     * `RESULT_OK` so the host keeps the widget. Other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == MENU_ITEM_ACCEPT) {

            mWidgetSettings.save();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            WallPaperControllerWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
