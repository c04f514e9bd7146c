/*
 * Base for RecyclerView adapters that expose a busy flag, set through SlowAdapter while the list
 * scrolls, so subclasses can put off costly binding and finish it in onPostBindViewHolder.
 */
package com.lantarix.meegasdk.core.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class BaseSlowAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SlowAdapter{
    public boolean mListBusy;

    public void setListBusy(boolean listBusy){
        mListBusy = listBusy;
    }

    public abstract BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(BaseViewHolder holder, int position);

    public abstract int getItemCount();

    public abstract void onPostBindViewHolder(BaseViewHolder holder);
}
