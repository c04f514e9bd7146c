/*
 * Stand-in for a background tint helper that no support release has: it opens appcompat's
 * package-private AppCompatBackgroundHelper, which does the work, to callers outside this package.
 */
package android.support.v7.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CompatTintBackgroundHelper extends AppCompatBackgroundHelper {

    public CompatTintBackgroundHelper(View view) {
        super(view);
    }

    @Override
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void onSetBackgroundResource(int resId) {
        super.onSetBackgroundResource(resId);
    }

    @Override
    public void onSetBackgroundDrawable(Drawable background) {
        super.onSetBackgroundDrawable(background);
    }

    @Override
    public void setSupportBackgroundTintList(ColorStateList tint) {
        super.setSupportBackgroundTintList(tint);
    }

    @Override
    public ColorStateList getSupportBackgroundTintList() {
        return super.getSupportBackgroundTintList();
    }

    @Override
    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        super.setSupportBackgroundTintMode(tintMode);
    }

    @Override
    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return super.getSupportBackgroundTintMode();
    }

    @Override
    public void applySupportBackgroundTint() {
        super.applySupportBackgroundTint();
    }
}
