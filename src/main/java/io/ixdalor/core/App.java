/*
 * Keeps a static handle to the running application. On start it creates the billing singleton
 * first, because first-launch default settings read its premium flag.
 */
package io.ixdalor.core;

import android.app.Application;

public class App extends Application {
    private static App sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        BillingHelper.init(this);
        if (SettingsHelper.isFirstLoad(this)) {
            SettingsHelper.loadDefaults(this);
        }
    }

    public App() {
        sInstance = this;
    }

    public static App get() {
        return sInstance;
    }
}
