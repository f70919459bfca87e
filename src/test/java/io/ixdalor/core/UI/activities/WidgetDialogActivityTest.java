/*
 * Launches the widget hint activity, presses OK and expects it to finish without writing the
 * never-show preference key. Only the opt-out path may store that key.
 */
package io.ixdalor.core.UI.activities;

import android.preference.PreferenceManager;

import io.ixdalor.core.Const;
import io.ixdalor.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetDialogActivityTest {

    @Test
    public void okClosesAndKeepsTheHint() {
        WidgetDialogActivity hint = Robolectric.setupActivity(WidgetDialogActivity.class);
        hint.findViewById(R.id.ok).performClick();
        assertTrue(hint.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(hint).contains(Const.PREF_KEY_NEVER_SHOW_WIDGET_DIALOG));
    }
}
