/*
 * Shows the wallpaper list in pages, with pull-to-refresh and a load of the next page when the
 * footer row is reached. loadPage is the one entry point: page 1 clears the adapter, and every
 * request records currentPage and sets loading before calling Picargo.load. Its callback appends
 * the results, ends the refresh spinner and clears loading, while the scroll listener reads
 * loading and currentPage to decide on the next request. It also turns an image picked through
 * another activity into a file path and opens the preview for it.
 */
package com.lantarix.meelocker.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.ui.BaseFragment;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meegasdk.picargo.Callback;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.ui.activity.PreviewBgActivity;
import com.lantarix.meelocker.ui.adapter.WallpaperAdapter;

import java.util.List;

public class MainFragment extends BaseFragment {

    private WallpaperAdapter adapter;
    /**
     * Page most recently requested; callbacks compare against it to drop stale results, and onFail
     * steps it back by one.
     */
    private int currentPage;
    private final int firstPage = 1;
    private DividerItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    /**
     * True from a request until its own callback runs; keeps the scroll listener from starting a
     * second load meanwhile.
     */
    private boolean loading;
    /**
     * Distance in dips, turned into pixels, at which the refresh spinner stops when pulled.
     */
    private final int progressEndOffset = 150;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_main, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        this.refreshLayout.setProgressViewEndTarget(false, CommonUtils.dipsToPix(progressEndOffset));
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 1, which clears the list first.
                MainFragment.this.loadPage(firstPage);
            }
        });
        TypedValue typedValue = new TypedValue();
        // The refresh spinner takes the theme's accent colour, as the adapter's footer spinner
        // does.
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;
        this.refreshLayout.setColorSchemeColors(color);
        this.adapter = new WallpaperAdapter(getActivity());
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        this.itemDecoration.setDrawable(GlobalConfig.getResources().getDrawable(R.drawable.divider));
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(this.itemDecoration);
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only once scrolling has stopped, no load is in flight, and
                // the footer row is the last one visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !MainFragment.this.loading && MainFragment.this.layoutManager.getItemCount() - 1 == MainFragment.this.layoutManager.findLastVisibleItemPosition()) {
                    MainFragment.this.loadPage(MainFragment.this.currentPage + 1);
                }
            }
        });
        // Shows the refresh spinner for the first load, since no pull started it; onSuccess or
        // onFail hides it again.
        this.refreshLayout.setRefreshing(true);
        loadPage(firstPage);
        LogDog.event("wallpaper_fragment_show").log();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected final void loadPage(final int page) {
        // Clearing before the request also resets the adapter's footer flag, so a refreshed list
        // ends with a spinner again.
        if (page == firstPage) {
            this.adapter.clearWallpapers();
        }
        this.currentPage = page;
        this.loading = true;
        Picargo.load(page, new Callback() {
            @Override
            public void onSuccess(List<Picargo> list) {
                // A page that a refresh has replaced meanwhile is dropped.
                if (page != MainFragment.this.currentPage) {
                    return;
                }
                // A page shorter than 20 items is taken as the last one: with 12 items the footer
                // flag is set before they are added, so the rebind from addWallpapers already
                // shows the footer text.
                if (list.size() < 20) {
                    MainFragment.this.adapter.showFooter();
                }
                MainFragment.this.adapter.addWallpapers(list);
                MainFragment.this.refreshLayout.setRefreshing(false);
                // Cleared only after the adapter holds the new rows, so the next scroll check sees
                // the updated item count.
                MainFragment.this.loading = false;
                LogDog.event("wallpaper_load_success").params("page", String.valueOf(page)).log();
            }

            @Override
            public void onFail() {
                if (page != MainFragment.this.currentPage) {
                    return;
                }
                // The next scroll to the footer, or a pull, asks for the failed page again.
                MainFragment.this.currentPage = page - 1;
                MainFragment.this.refreshLayout.setRefreshing(false);
                MainFragment.this.loading = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the picked-image result.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri uri = data.getData();
            String path = null;
            if (uri != null) {
                String[] projection = {"_data"};
                // Looks the content URI up for its _data column, which holds a file path, through
                // the activity's managed cursor; without a cursor the URI's own path is used.
                Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                } else {
                    path = uri.getPath();
                }
            }
            // With no URI in the result, path stays null and no preview opens.
            if (path != null) {
                PreviewBgActivity.startWithPath(getActivity(), path);
            }
        }
    }
}
