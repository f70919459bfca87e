/*
 * Renders a home-screen widget that shows the moving live wallpaper's current photo title and
 * subtitle as font-rendered bitmaps, with optional previous/next buttons. Each update loads that
 * widget's WidgetSettings and picks a layout by title size. It then chooses the text and click
 * targets according to whether MovingWallpaperService is the active live wallpaper and whether it
 * has published currentPhotoInfo. Finally it reuses or rebuilds cached bitmaps and pushes the
 * RemoteViews to AppWidgetManager. The bitmap cache is a static map keyed by widget id and shared
 * by all updates in the process; deleting a widget recycles and drops its entry and removes its
 * stored settings.
 */
package io.ixdalor.core.AppWidget;

import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mikepenz.entypo_typeface_library.Entypo;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import io.ixdalor.core.BillingHelper;
import io.ixdalor.core.MovingWallpaperService;
import io.ixdalor.core.R;
import io.ixdalor.core.UI.activities.SetWallpaperActivity;
import io.ixdalor.core.Utils;

import java.util.HashMap;

public class WallPaperControllerWidget extends AppWidgetProvider {
    /**
     * Set only in onEnabled and onDisabled, and not read by any method in this class.
     */
    private boolean mIsEnabled;

    /**
     * Per-appWidgetId cache of rendered bitmaps, static so entries outlive a single provider
     * instance; entries are removed only in onDeleted.
     */
    private static HashMap<Integer, WidgetBitmaps> mBitmaps = new HashMap<>();

    /**
     * One widget's rendered text and icon bitmaps plus the keys (id, navColor) that
     * updateAppWidget compares to decide whether they are stale.
     */
    private static class WidgetBitmaps {
        public Bitmap title;
        public Bitmap subtitle;
        public Bitmap prev;
        public Bitmap next;
        /**
         * Hash from createBitmapId for the text, fonts and colors last rendered into title and
         * subtitle.
         */
        public int id;

        int navColor;

        /**
         * The isRecycled and null checks make repeat calls skip bitmaps already freed or never
         * built.
         */
        public void recycleInfoBitmaps() {
            if (subtitle != null && !subtitle.isRecycled()) {
                subtitle.recycle();
            }

            if (title != null && !title.isRecycled()) {
                title.recycle();
            }
        }

        public void recycleAllBitmaps() {
            recycleInfoBitmaps();
            recycleNavigationBitmaps();
        }

        public void recycleNavigationBitmaps() {
            if (prev != null && !prev.isRecycled()) {
                prev.recycle();
            }

            if (next != null && !next.isRecycled()) {
                next.recycle();
            }
        }

        /**
         * String concatenation turns a null subtitle into the text null, so the loading state
         * still produces a stable key.
         */
        public static int createBitmapId(String title, String subtitle, WidgetSettings settings) {
            return (title + subtitle + "," + settings.titleFont + "," + settings.titleColor + "," + settings.subtitleFont + "," + settings.subtitleColor).hashCode();
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        WidgetSettings settings = new WidgetSettings(context, appWidgetId);
        settings.load();

        String title;
        String subTitle;
        int layoutRes;

        // Maps titleSize 3 to 7 onto its layout; any other value, such as 2 or 9, falls through to
        // the default widget50 layout.
        switch (settings.titleSize) {
            case 3:
                layoutRes = R.layout.wall_paper_controller_widget30;
                break;
            case 4:
                layoutRes = R.layout.wall_paper_controller_widget40;
                break;
            case 5:
            default:
                layoutRes = R.layout.wall_paper_controller_widget50;
                break;
            case 6:
                layoutRes = R.layout.wall_paper_controller_widget60;
                break;

            case 7:
                layoutRes = R.layout.wall_paper_controller_widget70;
                break;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);

        // Calls setBackgroundColor on the root view by name with the stored color.
        views.setInt(R.id.widget_root, "setBackgroundColor", settings.backColor);

        // When this service is not the active wallpaper, the widget shows the app name and a
        // prompt, tapping anywhere starts the set-wallpaper flow, and the arrows are hidden.
        if (!isWallpaperOn(context)) {
            title = context.getString(R.string.app_name);
            subTitle = context.getString(R.string.click_to_set);

            PendingIntent pIntent = getPendingSetWallpaperIntent(context);
            views.setOnClickPendingIntent(R.id.widget_root, pIntent);

            views.setViewVisibility(R.id.next, View.GONE);
            views.setViewVisibility(R.id.prev, View.GONE);
        } else {
            // While the wallpaper is active, tapping the widget body does nothing.
            views.setOnClickPendingIntent(R.id.widget_root, null);

            // A null currentPhotoInfo means the service has not published a photo yet, so a
            // loading title with no subtitle is shown and navigation stays hidden.
            if (MovingWallpaperService.currentPhotoInfo != null) {
                title = MovingWallpaperService.currentPhotoInfo.title;
                subTitle = MovingWallpaperService.currentPhotoInfo.subTitle;
            } else {
                title = context.getString(R.string.loading);
                subTitle = null;
                views.setViewVisibility(R.id.next, View.GONE);
                views.setViewVisibility(R.id.prev, View.GONE);
            }
        }

        // The first update builds all four bitmaps. Later updates rebuild only the stale group:
        // text when the hash differs or a text bitmap is missing, icons only when navColor
        // changed. Old bitmaps are recycled before they are replaced.
        WidgetBitmaps bitmaps = mBitmaps.get(appWidgetId);
        if (bitmaps == null) {
            bitmaps = new WidgetBitmaps();
            bitmaps.title = Utils.getFontBitmap(context, title, settings.titleColor, 100, settings.titleFont);
            bitmaps.subtitle = Utils.getFontBitmap(context, subTitle, settings.subtitleColor, 100, settings.subtitleFont);
            bitmaps.prev = getIconicsBitmap(context, Entypo.Icon.ent_chevron_thin_left, 25, settings.navColor);
            bitmaps.next = getIconicsBitmap(context, Entypo.Icon.ent_chevron_thin_right, 25, settings.navColor);
            bitmaps.navColor = settings.navColor;
        } else {
            if (bitmaps.id != WidgetBitmaps.createBitmapId(title, subTitle, settings) || bitmaps.subtitle == null || bitmaps.title == null) {
                bitmaps.recycleInfoBitmaps();
                bitmaps.title = Utils.getFontBitmap(context, title, settings.titleColor, 100, settings.titleFont);
                bitmaps.subtitle = Utils.getFontBitmap(context, subTitle, settings.subtitleColor, 100, settings.subtitleFont);
            }

            if (bitmaps.navColor != settings.navColor) {
                bitmaps.recycleNavigationBitmaps();
                bitmaps.prev = getIconicsBitmap(context, Entypo.Icon.ent_chevron_thin_left, 25, settings.navColor);
                bitmaps.next = getIconicsBitmap(context, Entypo.Icon.ent_chevron_thin_right, 25, settings.navColor);
                bitmaps.navColor = settings.navColor;
            }
        }

        // Recorded after either branch so the next update compares against what is now rendered.
        bitmaps.id = WidgetBitmaps.createBitmapId(title, subTitle, settings);
        mBitmaps.put(appWidgetId, bitmaps);

        // The arrows are re-shown only with an active wallpaper and a published photo; the earlier
        // branches already hid them in every other state.
        if (isWallpaperOn(context) && (MovingWallpaperService.currentPhotoInfo != null)) {
            if (settings.showNavigation) {
                views.setViewVisibility(R.id.next, View.VISIBLE);
                views.setViewVisibility(R.id.prev, View.VISIBLE);

                // Both buttons use request code 0 but remain separate PendingIntents because their
                // actions differ.
                views.setOnClickPendingIntent(R.id.next, getPendingWallpaperIntent(context, MovingWallpaperService.BROADCAST_NEXT));
                views.setOnClickPendingIntent(R.id.prev, getPendingWallpaperIntent(context, MovingWallpaperService.BROADCAST_PREV));

                views.setImageViewBitmap(R.id.next, bitmaps.next);
                views.setImageViewBitmap(R.id.prev, bitmaps.prev);
            } else {
                views.setViewVisibility(R.id.next, View.GONE);
                views.setViewVisibility(R.id.prev, View.GONE);
            }
        }

        views.setImageViewBitmap(R.id.title, bitmaps.title);
        views.setViewVisibility(R.id.title, View.VISIBLE);
        // TextUtils.isEmpty is true for null and empty strings, so the loading state and blank
        // subtitles hide the subtitle view.
        if (TextUtils.isEmpty(subTitle)) {
            views.setViewVisibility(R.id.subtitle, View.GONE);
        } else {
            views.setViewVisibility(R.id.subtitle, View.VISIBLE);
            views.setImageViewBitmap(R.id.subtitle, bitmaps.subtitle);
        }

        // Replaces this widget's displayed views with the RemoteViews built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    private static PendingIntent getPendingSetWallpaperIntent(Context context) {
        Intent intent;

        // Premium users go straight to the system live-wallpaper preview for
        // MovingWallpaperService; everyone else opens SetWallpaperActivity.
        if (BillingHelper.getInstance().isPremium) {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context, MovingWallpaperService.class));
        } else {
            intent = new Intent(context, SetWallpaperActivity.class);
        }

        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Draws an Entypo glyph at sizeDp density-independent pixels in the given color and returns it
     * as a bitmap; the chevrons use 25 dp.
     */
    private static Bitmap getIconicsBitmap(Context context, IIcon icon, int sizeDp, int navColor) {
        IconicsDrawable drawable = new IconicsDrawable(context, icon).color(navColor).sizeDp(sizeDp);
        Log.i("test", "navColor = " + navColor);
        return drawable.toBitmap();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            // The bitmaps are recycled and dropped from the cache, and the widget's stored
            // settings are removed along with them.
            if(mBitmaps.get(appWidgetId) !=null){
                // remove returns the entry just checked as non-null, so recycleAllBitmaps runs on
                // a real object.
                mBitmaps.remove(appWidgetId).recycleAllBitmaps();
            }

            // Runs even when no bitmaps were cached for this id.
            new WidgetSettings(context, appWidgetId).delete();
        }
    }

    @Override
    public void onEnabled(Context context) {
        mIsEnabled = true;
    }

    @Override
    public void onDisabled(Context context) {
        mIsEnabled = false;
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to this provider with the ids of every placed instance,
     * which routes back through onUpdate to redraw each one.
     */
    private void updateWidgets(Context context) {
        Intent intent = new Intent(context, WallPaperControllerWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, WallPaperControllerWidget.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * PendingIntent matching compares the action, so each distinct action gets its own
     * PendingIntent even though the request code is always 0.
     */
    protected static PendingIntent getPendingWallpaperIntent(Context context, String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @SuppressWarnings("ConstantConditions")
    private static boolean isWallpaperOn(Context context) {
        boolean isOn = false;
        final WallpaperInfo curWallPaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (curWallPaperInfo != null) {
            final String currentWallService = curWallPaperInfo.getServiceName();
            final String wallService = MovingWallpaperService.class.getName();

            if (!TextUtils.isEmpty(wallService) && !TextUtils.isEmpty(currentWallService)) {
                isOn = currentWallService.equals(wallService);
            }
        }

        return isOn;
    }
}
