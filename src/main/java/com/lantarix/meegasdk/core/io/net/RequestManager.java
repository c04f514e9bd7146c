/*
 * Keeps one Volley queue for the process, built lazily from the shared application context, so
 * GlobalConfig.init must have run before the first add or cancelAll.
 */
package com.lantarix.meegasdk.core.io.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lantarix.meegasdk.core.app.GlobalConfig;

/**
 * One Volley queue for the whole app, made on first use.
 */
public class RequestManager {

    private static RequestQueue sQueue;

    private RequestManager() {

    }

    /**
     * Synchronized so two threads arriving first cannot build two queues.
     */
    private static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(GlobalConfig.getContext());
        }
        return sQueue;
    }

    public static void add(Request<?> request) {
        getQueue().add(request);
    }

    /**
     * Cancels every request in the queue whose tag equals tag.
     */
    public static void cancelAll(Object tag) {
        getQueue().cancelAll(tag);
    }
}
