/*
 * Checks RatingDialogActivity's two buttons. "Rate" opens this app's store page with ACTION_VIEW
 * and closes the dialog. "Later" only closes it, storing no never-ask preference, so the rating
 * prompt can come back.
 */
package io.ixdalor.core.UI.activities;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import io.ixdalor.core.Const;
import io.ixdalor.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogActivityTest {

    @Test
    public void rateOpensTheStorePageAndLaterOnlyCloses() {
        RatingDialogActivity rate = Robolectric.setupActivity(RatingDialogActivity.class);
        rate.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The URI targets this package's store details page.
        assertEquals(Uri.parse("market://details?id=io.ixdalor.core"), store.getData());
        assertTrue(rate.isFinishing());

        RatingDialogActivity later = Robolectric.setupActivity(RatingDialogActivity.class);
        later.findViewById(R.id.later).performClick();
        assertTrue(later.isFinishing());
        // Not writing the never-ask key leaves future rating prompts possible.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(later).contains(Const.PREF_KEY_NEVER_ASK_FOR_RATING));
    }
}
