/*
 * A FrameLayout that supports background tinting through the TintableBackgroundView interface by
 * routing background changes and tint settings to a CompatTintBackgroundHelper. Each constructor
 * reads the tint attributes once the helper exists. Each background setter first lets FrameLayout
 * install the drawable and then tells the helper, and drawable state changes ask the helper to
 * apply the tint again. Accessibility events and node info report the plain FrameLayout class
 * name.
 */
package com.lantarix.meegasdk.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.TintableBackgroundView;
import android.support.v7.widget.CompatTintBackgroundHelper;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

public final class CompatTintableBackgroundFrameLayout extends FrameLayout implements TintableBackgroundView {
    /**
     * Every constructor assigns this only after the super constructor returns, and View's
     * constructor can call the background setters below before then, so each use checks for null.
     */
    private final CompatTintBackgroundHelper mBackgroundTintHelper;

    public CompatTintableBackgroundFrameLayout(Context context) {
        this(context, null);
    }

    public CompatTintableBackgroundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatTintableBackgroundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mBackgroundTintHelper = new CompatTintBackgroundHelper(this);
        // Reads tint attributes from the same attrs and default style that the view itself was
        // built from.
        this.mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CompatTintableBackgroundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.mBackgroundTintHelper = new CompatTintBackgroundHelper(this);
        this.mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    public final void setBackgroundResource(int bgResId) {
        super.setBackgroundResource(bgResId);
        // This is null while the super constructor is still running, so the drawable is set
        // without notifying the helper, and loadFromAttributes runs right after.
        if (this.mBackgroundTintHelper != null) {
            this.mBackgroundTintHelper.onSetBackgroundResource(bgResId);
        }

    }

    public final void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (this.mBackgroundTintHelper != null) {
            this.mBackgroundTintHelper.onSetBackgroundDrawable(background);
        }

    }

    @TargetApi(16)
    public final void setBackground(Drawable background) {
        super.setBackground(background);
        if (this.mBackgroundTintHelper != null) {
            this.mBackgroundTintHelper.onSetBackgroundDrawable(background);
        }

    }

    public final void setSupportBackgroundTintList(ColorStateList tint) {
        if (this.mBackgroundTintHelper != null) {
            this.mBackgroundTintHelper.setSupportBackgroundTintList(tint);
        }

    }

    public final ColorStateList getSupportBackgroundTintList() {
        return this.mBackgroundTintHelper == null ? null : this.mBackgroundTintHelper.getSupportBackgroundTintList();
    }

    public final void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.mBackgroundTintHelper != null) {
            this.mBackgroundTintHelper.setSupportBackgroundTintMode(tintMode);
        }

    }

    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        return this.mBackgroundTintHelper == null ? null : this.mBackgroundTintHelper.getSupportBackgroundTintMode();
    }

    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.mBackgroundTintHelper != null) {
            // A tint given as a ColorStateList may pick a different color for the new drawable
            // state, such as pressed or focused, so the tint is applied again here.
            this.mBackgroundTintHelper.applySupportBackgroundTint();
        }

    }

    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports FrameLayout as the class name, so accessibility services treat this view like a
        // plain FrameLayout.
        event.setClassName(FrameLayout.class.getName());
    }

    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(FrameLayout.class.getName());
    }
}
