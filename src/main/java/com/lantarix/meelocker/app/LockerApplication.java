package com.lantarix.meelocker.app;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.google.gson.Gson;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.R;

/**
 * The start: sets up the shared config, analytics and the wallpaper client before any component
 * runs.
 */
public class LockerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the request queue, preferences and KeyguardManager all read the
        // context from it.
        com.lantarix.meegasdk.core.app.GlobalConfig.init(this, new Gson());
        // The key and server URL are resources, so each build flavour can set its own.
        LogDog.setAmplitude(Amplitude.getInstance()
                .initialize(this, getString(R.string.amplitude_api_key))
                .setServerUrl(getString(R.string.amplitude_server_url)));
        Picargo.init(getString(R.string.picargo_url));
    }
}
