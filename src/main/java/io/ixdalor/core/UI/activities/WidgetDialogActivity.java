/*
 * A two-button notice: never stores a flag in the default shared preferences and closes, while ok
 * only closes.
 */
package io.ixdalor.core.UI.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.ixdalor.core.Const;
import io.ixdalor.core.R;

public class WidgetDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_dialog);

        findViewById(R.id.never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key comes from Const, so any reader of the flag must use the same constant.
                PreferenceManager.getDefaultSharedPreferences(WidgetDialogActivity.this).edit()
                        .putBoolean(Const.PREF_KEY_NEVER_SHOW_WIDGET_DIALOG, true).apply();
                finish();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without storing anything, so the flag keeps its previous value.
                finish();
            }
        });
    }
}
