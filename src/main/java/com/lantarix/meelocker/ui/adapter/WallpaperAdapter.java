/*
 * Feeds a RecyclerView a vertical list of wallpaper images followed by one footer row. Callers
 * append pages with addWallpapers and empty the list with clearWallpapers, and each of these calls
 * rebinds the whole list. The footer shows a spinner until showFooter switches it to its text
 * view, and clearWallpapers switches it back. Each wallpaper row is sized to the screen width at
 * the item's ratio, loaded through Picasso, and opens PreviewBgActivity with its item when tapped.
 */
package com.lantarix.meelocker.ui.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.log.LogDog;
import com.lantarix.meegasdk.core.util.CommonUtils;
import com.lantarix.meegasdk.picargo.Picargo;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.ui.activity.PreviewBgActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter {

    /**
     * Serves both the wallpaper layout and the footer layout; fields whose id is absent from the
     * inflated layout stay null, which is why the progress bar is checked before it is tinted.
     */
    class WallpaperHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private TextView textView;

        public WallpaperHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            this.textView = (TextView) view.findViewById(R.id.text);
            if (progressBar != null) {
                TypedValue typedValue = new TypedValue();
                // Tints the spinner with the activity theme's accent colour, resolved once per
                // holder; MULTIPLY blends that colour with the drawable's own pixels.
                activity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                int color = typedValue.data;
                this.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    Activity activity;
    private final int footerType = 1;
    /**
     * True once the last page has arrived, so the footer shows its text instead of the spinner;
     * only clearWallpapers resets it.
     */
    private boolean footerVisible;
    private final int itemType = 0;
    private List<Picargo> wallpapers;

    public WallpaperAdapter(Activity activity) {
        this.wallpapers = new ArrayList<>();
        this.activity = activity;
    }

    public final void addWallpapers(List<Picargo> list) {
        // Appends in arrival order, so positions follow the order of the loaded pages and the
        // footer moves to the new end.
        this.wallpapers.addAll(list);
        notifyDataSetChanged();
    }

    public final void clearWallpapers() {
        this.wallpapers.clear();
        this.footerVisible = false;
        notifyDataSetChanged();
    }

    public final void showFooter() {
        // Only sets the flag; the footer reads it on its next bind, such as the rebind that a
        // following addWallpapers triggers.
        this.footerVisible = true;
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all rather than a lone footer; otherwise one extra row is
        // added, so 5 wallpapers give 6 rows with the footer at position 5.
        return this.wallpapers.size() == 0 ? 0 : this.wallpapers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Last position is the footer; every other position is a wallpaper row.
        return position == getItemCount() - 1 ? footerType : itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;
        // A holder at the last position was made from the footer layout, so only its bar and text
        // are switched here.
        if (position == getItemCount() - 1) {
            if (footerVisible) {
                wallpaperHolder.textView.setVisibility(View.VISIBLE);
                wallpaperHolder.progressBar.setVisibility(View.GONE);
            } else {
                wallpaperHolder.textView.setVisibility(View.GONE);
                wallpaperHolder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            final Picargo picargo = this.wallpapers.get(position);
            int screenWidth = CommonUtils.getScreenWidth(GlobalConfig.getContext());
            // Keeps the image's proportions: with a screen width of 1080 px and a ratio of 1.5 the
            // row is 1080 by 1620 px, and Picasso resizes the download to that same size.
            int height = (int) (screenWidth * picargo.getRatio());
            wallpaperHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, height));
            Picasso.with(GlobalConfig.getContext()).load(picargo.getImage().getMiddle())
                    .placeholder(picargo.getPlaceholder()).resize(screenWidth, height).into(wallpaperHolder.imageView);
            // Each bind sets a new listener over the one left by the holder's previous item, so a
            // tap opens the wallpaper now shown; the logged position is the one captured at bind
            // time.
            wallpaperHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewBgActivity.startWithInfo(WallpaperAdapter.this.activity, picargo);
                    LogDog.event("wallpaper_list_item_click").params("position", String.valueOf(position)).log();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The wallpaper layout is inflated first and kept for every view type except footerType,
        // which gets the footer layout instead.
        View view = LayoutInflater.from(GlobalConfig.getContext()).inflate(R.layout.wallpaper_item, viewGroup, false);
        switch (viewType) {
            case footerType:
                view = LayoutInflater.from(GlobalConfig.getContext()).inflate(R.layout.footer, viewGroup, false);
                break;
        }
        return new WallpaperHolder(view);
    }
}
