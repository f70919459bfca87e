package io.ixdalor.core.UI.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.ixdalor.core.R;

/**
 * Shows the photo strip, the falling objects and the fonts, one preview fragment above the other.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
    }
}
