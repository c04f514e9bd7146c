/*
 * Binds PreviewBgFragment's four view fields by id from a source view through ButterKnife's
 * Finder, each one marked as required, so a missing view fails with the field named in the
 * message; reset sets all four back to null.
 */
package com.lantarix.meelocker.ui.fragment;

import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lantarix.meelocker.R;

public class PreviewBgFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, PreviewBgFragment target, Object source) {
        target.mPhotoView = (ImageView) finder.findRequiredView(source, R.id.normalView, "field 'mPhotoView'");
        target.mPlaceHolder = (ImageView) finder.findRequiredView(source, R.id.placeholder, "field 'mPlaceHolder'");
        target.mPlaceHolderLayout = finder.findRequiredView(source, R.id.placeholderLayout, "field 'mPlaceHolderLayout'");
        target.mProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    }

    public static void reset(PreviewBgFragment target) {
        target.mPhotoView = null;
        target.mPlaceHolder = null;
        target.mPlaceHolderLayout = null;
        target.mProgressBar = null;
    }
}
