/*
 * Drives the widget configuration screen under Robolectric. The main test loads stored
 * WidgetSettings into the form and a live preview, edits colour and title size, saves on accept
 * and pushes the new layout to the widget. The other tests cover a missing widget id, a pro font
 * chosen without premium, and a font choice that must survive recreating the activity while its
 * picker is open.
 */
package io.ixdalor.core.AppWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import io.ixdalor.core.R;
import io.ixdalor.core.UI.helpers.FontManager;
import io.ixdalor.core.UI.helpers.FontPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallPaperControllerWidgetConfigureActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
    /**
     * This is the same FontManager list that the picker indexes by row position.
     */
    private final FontManager.Font[] mFonts = FontManager.getInstance(mApp).fonts;

    /**
     * setup runs the whole start-up, so the form is filled and laid out when this returns.
     */
    private ActivityController<WallPaperControllerWidgetConfigureActivity> open(int id) {
        Intent intent = new Intent(mApp, WallPaperControllerWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WallPaperControllerWidgetConfigureActivity.class, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static float weight(View root, int id) {
        return ((LinearLayout.LayoutParams) root.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void showsSavedSettingsPreviewsEditsAndAcceptSavesThem() {
        int id = mWidgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50);
        WidgetSettings s = new WidgetSettings(mApp, id);
        s.load();
        // These are saved before the activity opens, so the assertions below test loading rather
        // than editing.
        s.titleSize = 3;
        s.showNavigation = false;
        s.titleFont = mFonts[1];
        s.save();

        Activity a = open(id).get();
        // A stored size of 3 shows as 30%, ten percent per step.
        assertEquals("30%", text(a, R.id.title_size_display));
        assertEquals(mFonts[1].name, text(a, R.id.title_font_name));
        assertFalse(((Switch) a.findViewById(R.id.show_navigation)).isChecked());
        assertEquals(s.backColor, ((ColorDrawable) a.findViewById(R.id.widget_root).getBackground()).getColor());

        a.findViewById(R.id.background_color_container).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the fourth colour and confirms; idling the main looper runs the work the click
        // posted before the preview is read.
        shadowOf(picker).clickOnItem(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        int picked = ((ColorDrawable) a.findViewById(R.id.widget_root).getBackground()).getColor();
        assertNotEquals(s.backColor, picked);

        // Drag the size bar to its right end.
        View bar = a.findViewById(R.id.title_size);
        float y = bar.getHeight() / 2f;
        // The down touch lands at x=1 and the move and up touches at the bar's full width, all at
        // the bar's vertical middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // The right end is size 7, so the top of the range shows 70%.
        assertEquals("70%", text(a, R.id.title_size_display));
        // The preview takes the size as a weight fraction, 0.7, while the widget's own view below
        // gets 7.
        assertEquals(0.7f, weight(a.getWindow().getDecorView(), R.id.title), 0.001f);

        // Menu item 1 is the accept action.
        shadowOf(a).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
        // Reloading from storage shows that the edits were saved and not only displayed.
        s.load();
        assertEquals(7, s.titleSize);
        assertEquals(picked, s.backColor);
        assertEquals(7f, weight(mWidgets.getViewFor(id), R.id.title), 0.001f);
    }

    @Test
    public void withoutWidgetIdFinishesCancelled() {
        // Only create runs; with no widget id in the intent the activity finishes itself with
        // RESULT_CANCELED.
        Activity a = Robolectric.buildActivity(WallPaperControllerWidgetConfigureActivity.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void proFontWhileUnpaidOpensPurchaseAndKeepsTheFont() {
        int id = mWidgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50);
        Activity a = open(id).get();
        String before = text(a, R.id.title_font_name);

        a.findViewById(R.id.title_font_container).performClick();
        // Idling lets the fragment transaction that shows the picker complete, so the picker can
        // be found by its tag.
        shadowOf(getMainLooper()).idle();
        FontPickerDialog picker = (FontPickerDialog) a.getFragmentManager()
                .findFragmentByTag(WallPaperControllerWidgetConfigureActivity.RESPONSE_TITLE_FONT);
        RecyclerView list = (RecyclerView) picker.getView();
        // Takes the first pro font, so the list needs at least one.
        int pro = 0;
        while (!mFonts[pro].isPro) {
            pro++;
        }
        // A row has a view holder only once it is laid out, so the list is scrolled and idled
        // before the lookup.
        list.scrollToPosition(pro);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(pro).itemView.performClick();

        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(purchase.isShowing());
        assertNotNull(purchase.findViewById(R.id.price));
        // The picker stays open and the title keeps its earlier font name, so a locked choice is
        // not applied.
        assertTrue(picker.getDialog().isShowing());
        assertEquals(before, text(a, R.id.title_font_name));
    }

    @Test
    public void fontPickedAfterRecreateGoesToTheFieldThatOpenedTheList() {
        int id = mWidgets.createWidget(WallPaperControllerWidget.class, R.layout.wall_paper_controller_widget50);
        ActivityController<WallPaperControllerWidgetConfigureActivity> controller = open(id);
        Activity a = controller.get();
        String subtitle = text(a, R.id.subtitle_font_name);
        int free = 0;
        // Skips pro fonts and the font already on the title, so a successful pick visibly changes
        // the name.
        while (mFonts[free].isPro || mFonts[free].name.equals(text(a, R.id.title_font_name))) {
            free++;
        }
        a.findViewById(R.id.title_font_container).performClick();
        shadowOf(getMainLooper()).idle();

        // Recreation rebuilds the activity; the fragment manager restores the open picker, whose
        // request code lives in its arguments.
        a = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        FontPickerDialog picker = (FontPickerDialog) a.getFragmentManager()
                .findFragmentByTag(WallPaperControllerWidgetConfigureActivity.RESPONSE_TITLE_FONT);
        RecyclerView list = (RecyclerView) picker.getView();
        list.scrollToPosition(free);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(free).itemView.performClick();

        // The pick lands on the title field that opened the list and leaves the subtitle as it
        // was.
        assertEquals(mFonts[free].name, text(a, R.id.title_font_name));
        assertEquals(subtitle, text(a, R.id.subtitle_font_name));
    }
}
