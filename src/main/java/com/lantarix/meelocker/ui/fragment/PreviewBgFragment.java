/*
 * Shows one wallpaper full screen for preview and lets it be saved through WallpaperHelper or set
 * as the system wallpaper. It is built either from a Picargo item, which shows its medium image as
 * a placeholder and then loads the large one, or from a local file path, which loads only that
 * file. Once the large image is in, a PhotoViewAttacher makes it zoomable, and applyWallpaper and
 * setWallpaper both take the visible, zoomed rectangle from it. Until then the attacher is null
 * and both actions return false without touching the image.
 */
package com.lantarix.meelocker.ui.fragment;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.util.PreferenceUtils;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.wallpaper.WallpaperHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewBgFragment extends Fragment {
    private static final int animTime = GlobalConfig.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    @InjectView(R.id.normalView)
    ImageView mPhotoView;
    @InjectView(R.id.placeholder)
    ImageView mPlaceHolder;
    @InjectView(R.id.placeholderLayout)
    View mPlaceHolderLayout;
    @InjectView(R.id.progressBar)
    ProgressBar mProgressBar;
    private PhotoViewAttacher photoAttacher;
    private String path;
    private Picargo picargo;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newInstance sets only one of the two keys, so the other field is left null.
        final Bundle args = this.getArguments();
        this.picargo = (Picargo) args.get("key_bg_info");
        this.path = args.getString("key_path");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_preview_bg, null);
        ButterKnife.inject(this, rootView);

        // Tints the spinner white so it shows over the preview.
        this.mProgressBar.getIndeterminateDrawable().setColorFilter(GlobalConfig.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        // Removes itself on the first pre-draw pass and returns true so that frame is still drawn.
        this.mPhotoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                PreviewBgFragment.this.mPhotoView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        final Picasso picasso = Picasso.with(GlobalConfig.getContext());
        // The medium image is shown as a placeholder while the large one loads; a fragment made
        // from a path has none and shows the file alone.
        if (this.picargo != null) {
            picasso.load(this.picargo.getImage().getMiddle()).into(this.mPlaceHolder);
        }
        this.loadLargeImage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher's hold on the image view when the fragment is destroyed.
        if (this.photoAttacher != null) {
            this.photoAttacher.cleanup();
        }
    }

    /**
     * Saves only the visible, zoomed part; before the large image loads photoAttacher is null, and
     * the loading message is shown instead. A save that fails says so.
     */
    public final boolean applyWallpaper() {
        this.mPhotoView.buildDrawingCache();
        if (this.photoAttacher != null && WallpaperHelper.saveBackground(this.photoAttacher.getVisibleRectangleBitmap())) {
            Toast.makeText(this.getActivity(), R.string.preview_success, Toast.LENGTH_SHORT).show();
            // Counts each successful save in preferences.
            PreferenceUtils.increasePrefInt("pref_key_set_background_times");
            return true;
        } else {
            Toast.makeText(this.getActivity(), this.photoAttacher == null ? R.string.preview_loading : R.string.preview_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns true only when the attacher exists and WallpaperManager accepts the visible bitmap;
     * an IOException is printed and gives false, and without an attacher no toast appears at all.
     */
    public final boolean setWallpaper() {
        boolean success = false;
        LogDog.event("preview_btn_set_click").log();
        this.mPhotoView.buildDrawingCache();
        if (this.photoAttacher != null) {
            Toast.makeText(this.getActivity(), R.string.preview_wallpaper_setting, Toast.LENGTH_SHORT).show();
            try {
                WallpaperManager.getInstance(this.getActivity()).setBitmap(this.photoAttacher.getVisibleRectangleBitmap());
                success = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    public final void loadLargeImage() {
        // A page whose view is not made yet loads it in onCreateView.
        if (this.mPhotoView == null) {
            return;
        }
        final Picasso picasso = Picasso.with(GlobalConfig.getContext());
        // The large network image for a Picargo item, otherwise the local file at path.
        final RequestCreator request = this.picargo != null
                ? picasso.load(this.picargo.getImage().getLarge()) : picasso.load(new File(this.path));
        request.into(this.mPhotoView, new Callback() {
            @Override
            public final void onSuccess() {
                // The placeholder comes down only once the large image is in place.
                PreviewBgFragment.this.mPlaceHolderLayout.setVisibility(View.GONE);
                // A repeated load replaces the attacher; the old one is cleaned up first so that
                // only one stays attached to the view.
                if (PreviewBgFragment.this.photoAttacher != null) {
                    PreviewBgFragment.this.photoAttacher.cleanup();
                }
                PreviewBgFragment.this.photoAttacher = new PhotoViewAttacher(PreviewBgFragment.this.mPhotoView);
                // CENTER_CROP fills the view at first, so the visible rectangle starts as the
                // centred part of the image.
                PreviewBgFragment.this.photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Builds a preview for a local file and logs the preview_show event.
     */
    public static PreviewBgFragment newInstance(String path) {
        PreviewBgFragment fragment = new PreviewBgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_path", path);
        fragment.setArguments(bundle);
        LogDog.event("preview_show").log();
        return fragment;
    }

    /**
     * Builds a preview for a Picargo item, passed in the arguments as a Parcelable.
     */
    public static PreviewBgFragment newInstance(Picargo picargo) {
        PreviewBgFragment fragment = new PreviewBgFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_bg_info", picargo);
        fragment.setArguments(bundle);
        return fragment;
    }
}
