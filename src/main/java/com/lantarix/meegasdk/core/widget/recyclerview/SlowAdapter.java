/*
 * Adapter side of deferred binding, driven by SlowAdapterOnScrollListener.
 */
package com.lantarix.meegasdk.core.widget.recyclerview;

public interface SlowAdapter {
    void setListBusy(boolean busy);
    void onPostBindViewHolder(BaseViewHolder holder);
}
