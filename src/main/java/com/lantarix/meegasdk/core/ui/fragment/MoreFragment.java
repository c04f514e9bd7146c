/*
 * Builds a "more" screen with two sections: a row of icons for the listed apps that are installed,
 * and a full list in which each app has an open or free action. onCreateView inflates the view
 * once and starts two loads side by side. Loader 0 reads the app list cached as JSON in
 * preferences, and a GET request fetches a fresh list. When the request succeeds, the response is
 * written to that same cache and the loader is forced to run again. Every result therefore reaches
 * onLoadFinished through the cache, and onLoadFinished rebuilds both sections from the fragment's
 * two lists.
 */
package com.lantarix.meegasdk.core.ui.fragment;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.io.bean.MeegaApp;
import com.lantarix.meegasdk.core.io.net.MeegaRequest;
import com.lantarix.meegasdk.core.io.net.RequestManager;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.ui.BaseFragment;
import com.lantarix.meegasdk.core.util.AppUtils;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meegasdk.core.util.FeedbackUtils;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<MoreFragment.MeegaAppsResults>, View.OnClickListener {
    private View mSettingsDivider;
    private View mFeedbackButton;
    private View mSettingsButton;
    private LinearLayout mMeegaAppsContainer;
    /**
     * Always a subset of mAllApps holding the same MeegaApp objects; onLoadFinished clears and
     * refills both lists together.
     */
    private List<MeegaApp> mInstalledApps = new ArrayList<>();

    private List<MeegaApp> mAllApps = new ArrayList<>();
    /**
     * Both labels are resolved once, when the fragment is constructed, from the global context and
     * not from the fragment's activity.
     */
    private final String TEXT_FREE = GlobalConfig.getContext().getString(R.string.more_meega_apps_free);
    private final String TEXT_OPEN = GlobalConfig.getContext().getString(R.string.more_meega_apps_open);
    /**
     * This is read when the view is first inflated, to show the settings button, and again on each
     * click, so setting it after inflation does not reveal the button.
     */
    private Callback mCallback;
    private View mMyAppsCategoryTitle;
    private View mMeegaAppsCategoryTitle;

    private View mFooter;
    private View mMyAppsScrollView;
    private LinearLayout mMyAppsContainer;
    /**
     * The cached root view is reused by later onCreateView calls, so the views, listeners, loader
     * and request are only set up once per fragment instance.
     */
    private View mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContent == null) {
            mContent = inflater.inflate(R.layout.fragment_more, null);
            mMeegaAppsContainer = (LinearLayout) mContent.findViewById(R.id.meegaAppsContainer);
            mMeegaAppsCategoryTitle = mContent.findViewById(R.id.meegaAppsCategoryTitle);

            mMyAppsScrollView = mContent.findViewById(R.id.myAppsScrollView);
            mMyAppsContainer = (LinearLayout) mContent.findViewById(R.id.myAppsContainer);
            mMyAppsCategoryTitle = mContent.findViewById(R.id.myAppsCategoryTitle);

            mFeedbackButton = mContent.findViewById(R.id.btn_feedback);
            mFeedbackButton.setOnClickListener(this);
            mSettingsButton = mContent.findViewById(R.id.btn_settings);
            mSettingsButton.setOnClickListener(this);
            mSettingsDivider = mContent.findViewById(R.id.settingsDivider);
            // Without a callback, the settings button and its divider keep whatever visibility the
            // layout gives them.
            if (mCallback != null) {
                mSettingsButton.setVisibility(View.VISIBLE);
                mSettingsDivider.setVisibility(View.VISIBLE);
            }
            mFooter = mContent.findViewById(R.id.footer);
            // An AsyncTaskLoader does not begin work just because it is initialised, so forceLoad
            // starts reading the cache at once.
            getLoaderManager().initLoader(0, null, this).forceLoad();
            // This runs alongside the cache read, so a cached list can appear first and then be
            // replaced once the server replies.
            loadFromServer();
        }
        // This is logged on every onCreateView call, including those that reuse the cached view.
        LogDog.event("more_show").log();
        return mContent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels every request tagged with this fragment in loadFromServer, so a late
        // response cannot reach getLoaderManager after the fragment is destroyed.
        RequestManager.cancelAll(this);
    }

    /**
     * To show the settings button, this must be called before the first onCreateView.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Shows the installed apps' icons, or hides their row when none of the listed apps is
     * installed.
     */
    private void resetMyAppsLayout() {
        if (mInstalledApps.isEmpty()) {
            mMyAppsScrollView.setVisibility(View.GONE);
            mMyAppsCategoryTitle.setVisibility(View.GONE);
        } else {
            mMyAppsScrollView.setVisibility(View.VISIBLE);
            mMyAppsCategoryTitle.setVisibility(View.VISIBLE);
            // Clearing first stops icons from being duplicated when the cache result and then the
            // server result each trigger a rebuild.
            mMyAppsContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final MeegaApp app : mInstalledApps) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.layout_my_app, null);
                Picasso.with(GlobalConfig.getContext())
                        .load(app.getIcon())
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Apps in this list were marked installed by MeegaAppsResults, but
                        // launchApp still falls back to the store if no launch intent exists.
                        if (app.isInstalled()) {
                            AppUtils.launchApp(GlobalConfig.getContext(), app.getPackageName());
                        } else {
                            AppUtils.launchPlay(GlobalConfig.getContext(), app.getPackageName());
                        }
                    }
                });
                // Each icon is a 35dp square with a 10dp left margin, converted to pixels with the
                // system display metrics.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dipsToPix(35), CommonUtils.dipsToPix(35));
                layoutParams.setMargins(CommonUtils.dipsToPix(10), 0, 0, 0);
                mMyAppsContainer.addView(imageView, layoutParams);
            }
        }
    }

    /**
     * Inflates one row per app, showing its icon, name, description and an open or free label. The
     * footer is shown whether the list is empty or not.
     */
    private void resetMeegaAppsLayout() {
        if (mAllApps.isEmpty()) {
            mMeegaAppsContainer.setVisibility(View.GONE);
            mMeegaAppsCategoryTitle.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        } else {
            mMeegaAppsContainer.setVisibility(View.VISIBLE);
            mMeegaAppsCategoryTitle.setVisibility(View.VISIBLE);
            mMeegaAppsContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final MeegaApp app : mAllApps) {
                View item = inflater.inflate(R.layout.layout_meega_app, null);
                ImageView imageView = (ImageView) item.findViewById(R.id.appIcon);
                TextView tvName = (TextView) item.findViewById(R.id.appName);
                TextView tvDesc = (TextView) item.findViewById(R.id.appDescription);
                TextView tvAction = (TextView) item.findViewById(R.id.btnAction);
                Picasso.with(GlobalConfig.getContext())
                        .load(app.getIcon())
                        .into(imageView);
                tvName.setText(app.getName());
                tvDesc.setText(app.getDescription());
                // The label follows the installed flag that MeegaAppsResults set during the
                // background load.
                tvAction.setText(app.isInstalled() ? TEXT_OPEN : TEXT_FREE);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (app.isInstalled()) {
                            AppUtils.launchApp(GlobalConfig.getContext(), app.getPackageName());
                            // The click event records whether the app was installed and its
                            // package name, so the launch and store paths can be told apart.
                            LogDog.event("meega_apps_click")
                                    .params("installed", "true")
                                    .params("package_name", app.getPackageName())
                                    .log();
                        } else {
                            AppUtils.launchPlay(GlobalConfig.getContext(), app.getPackageName());
                            LogDog.event("meega_apps_click")
                                    .params("installed", "false")
                                    .params("package_name", app.getPackageName())
                                    .log();
                        }
                    }
                });
                mMeegaAppsContainer.addView(item);
            }
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<MeegaAppsResults> onCreateLoader(int id, Bundle args) {
        // The loader is static and gets the global context, so it holds no reference to this
        // fragment.
        return new AppsLoader(GlobalConfig.getContext());
    }

    @Override
    public void onLoadFinished(Loader<MeegaAppsResults> loader, MeegaAppsResults data) {
        // When data is null because nothing is cached yet, both lists stay empty, so both sections
        // are hidden and only the footer shows.
        mAllApps.clear();
        mInstalledApps.clear();
        if (data != null) {
            mAllApps.addAll(data.getAllApps());
            mInstalledApps.addAll(data.getInstalledApps());
        }
        resetMyAppsLayout();
        resetMeegaAppsLayout();
    }

    /**
     * Fetches the app list and only caches it. Display happens when the loader re-reads the cache,
     * so server and cached data share one parsing path.
     */
    private void loadFromServer() {
        MeegaRequest<MeegaAppsResponse> meegaRequest = new MeegaRequest<MeegaAppsResponse>(Request.Method.GET, GlobalConfig.getContext().getString(R.string.more_apps_url), MeegaAppsResponse.class, new Response.Listener<MeegaAppsResponse>() {
            @Override
            public void onResponse(MeegaAppsResponse response) {
                // The parsed response is turned back into JSON under "cache_key_more", the key
                // AppsLoader reads.
                PreferenceUtils.setPrefString("cache_key_more", GlobalConfig.getGson().toJson(response));
                // initLoader returns the existing loader for id 0, and forceLoad re-runs
                // loadInBackground on it so the new cache is read.
                getLoaderManager().initLoader(0, null, MoreFragment.this).forceLoad();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, GlobalConfig.getGson());
        // This tag is what RequestManager.cancelAll matches in onDestroy.
        meegaRequest.setTag(this);
        RequestManager.add(meegaRequest);
    }

    @Override
    public void onLoaderReset(Loader<MeegaAppsResults> loader) {

    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the views stored in onCreateView.
        if (v == mSettingsButton) {
            if (mCallback != null) {
                mCallback.onSettingsClick();
            }
        } else if (v == mFeedbackButton) {
            FeedbackUtils.sendFeedbackMail(getActivity());
        }
    }

    public interface Callback {
        void onSettingsClick();
    }

    /**
     * This is the JSON shape Gson expects in both directions: an object with a "data" array of
     * apps.
     */
    private class MeegaAppsResponse {
        private List<MeegaApp> data;

        public List<MeegaApp> getData() {
            return data;
        }
    }


    static class AppsLoader extends AsyncTaskLoader<MeegaAppsResults> {
        AppsLoader(Context context) {
            super(context);
        }

        @Override
        public MeegaAppsResults loadInBackground() {
            // An empty default means nothing is cached yet, and the null result is handled in
            // onLoadFinished.
            String meegaAppsJson = PreferenceUtils.getPrefString("cache_key_more", "");
            if (TextUtils.isEmpty(meegaAppsJson)) {
                return null;
            } else {
                MeegaAppsResponse response = GlobalConfig.getGson().fromJson(meegaAppsJson, MeegaAppsResponse.class);
                // When the cached JSON has no data array, getData is null, and the
                // MeegaAppsResults constructor then yields two empty lists.
                return new MeegaAppsResults(response.getData());
            }
        }
    }

    static class MeegaAppsResults {
        private List<MeegaApp> mAllApps = new ArrayList<>();
        private List<MeegaApp> mInstalledApps = new ArrayList<>();

        /**
         * Install checks run here, on the loader's background thread. Installed apps have their
         * own objects flagged, so the flag shows in both lists. For example, with 3 apps and 1
         * installed, the results hold 3 apps and 1 installed app, and the other 2 keep whatever
         * installed value was parsed.
         */
        MeegaAppsResults(List<MeegaApp> allApps) {
            if (allApps != null) {
                mAllApps.addAll(allApps);
                for (MeegaApp app : allApps) {
                    if (AppUtils.isAppInstalled(GlobalConfig.getContext(), app.getPackageName())) {
                        app.setInstalled(true);
                        mInstalledApps.add(app);
                    }
                }
            }
        }

        List<MeegaApp> getInstalledApps() {
            return mInstalledApps;
        }

        List<MeegaApp> getAllApps() {
            return mAllApps;
        }
    }

}
