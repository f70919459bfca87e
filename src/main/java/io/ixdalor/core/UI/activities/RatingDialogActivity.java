/*
 * Shows a rating prompt with three buttons, each of which closes it: rate opens the store page,
 * never records a preference flag, and later does nothing else.
 */
package io.ixdalor.core.UI.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.ixdalor.core.Const;
import io.ixdalor.core.R;

public class RatingDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_dialog);

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // opens this app's page in the store
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // finish follows startActivity, so the prompt is gone when the user comes back
                // from the store.
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes the flag in the background, and finish does not wait for it.
                PreferenceManager.getDefaultSharedPreferences(RatingDialogActivity.this).edit()
                        .putBoolean(Const.PREF_KEY_NEVER_ASK_FOR_RATING, true).apply();
                finish();
            }
        });

        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores nothing, so the never flag keeps whatever value it had.
                finish();
            }
        });
    }
}
