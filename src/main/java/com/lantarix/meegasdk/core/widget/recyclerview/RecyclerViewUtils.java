/*
 * Smoothly scrolls a RecyclerView back to its first position, and does nothing for null.
 */
package com.lantarix.meegasdk.core.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {
    public static void smoothScrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
