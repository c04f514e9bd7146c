/*
 * An ImageView with no behaviour of its own. It offers only the constructors that layout inflation
 * uses, so it cannot be built from a Context alone.
 */
package com.lantarix.meelocker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShortcutView extends ImageView {

    public ShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
