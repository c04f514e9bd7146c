package com.lantarix.meegasdk.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

/**
 * Process-wide context and Gson of the studio's shared code; the Application sets them up with
 * init before any screen, service or receiver runs.
 */
public class GlobalConfig {

    private static Context sContext;
    private static Gson sGson;

    private GlobalConfig() {

    }

    /**
     * Keeps the application context rather than the one passed in, so an activity handed here is
     * not held for the life of the process.
     */
    public static void init(Context context, Gson gson) {
        sContext = context.getApplicationContext();
        sGson = gson;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Throws until init has run, since sContext is still null.
     */
    public static Resources getResources() {
        return sContext.getResources();
    }

    public static Gson getGson() {
        return sGson;
    }
}
