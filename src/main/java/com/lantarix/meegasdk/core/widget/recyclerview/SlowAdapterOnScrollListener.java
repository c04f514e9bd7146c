/*
 * A scroll listener that marks a BaseSlowAdapter busy while the list is dragged or settling. Once
 * scrolling stops, it waits 500 ms, then clears the flag and asks the adapter to finish binding
 * each laid-out holder. The last reported scroll state is shared with the delayed runnable, which
 * checks it again, so a scroll that resumes within the delay skips the catch-up.
 */
package com.lantarix.meegasdk.core.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

public abstract class SlowAdapterOnScrollListener extends RecyclerView.OnScrollListener{
        private BaseSlowAdapter mAdapter;
        private int mScrollState;
        public SlowAdapterOnScrollListener(BaseSlowAdapter adapter){
                mAdapter = adapter;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
                switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                                // Each idle transition posts its own runnable, and each one that
                                // fires while the list is still idle repeats the work.
                                recyclerView.postDelayed(new PostBindRunnable(recyclerView), 500);
                                break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                                mAdapter.setListBusy(true);
                                break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                                mAdapter.setListBusy(true);
                                break;
                        default:
                                break;
                }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
        }

        private class PostBindRunnable implements Runnable {
                private RecyclerView mRecyclerView;

                public PostBindRunnable (RecyclerView recyclerView){
                        mRecyclerView = recyclerView;
                }

                @Override
                public void run() {
                        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                mAdapter.setListBusy(false);
                                int topPosition = 0;
                                int bottomPosition = mAdapter.getItemCount();
                                // Every adapter position is tried, but findViewHolderForPosition
                                // returns null for positions that have no holder laid out. With
                                // 100 items and 8 on screen, that makes 100 lookups and 8 calls.
                                for (int i = topPosition; i < bottomPosition; i++) {
                                        BaseViewHolder holder = (BaseViewHolder) mRecyclerView.findViewHolderForPosition(i);
                                        if (holder != null) {
                                                mAdapter.onPostBindViewHolder(holder);
                                        }
                                }
                        }
                }
        }
}
