/*
 * A text span that draws its range in the RobotoCondensed-Bold asset font; every new instance
 * loads the typeface from assets again.
 */
package com.lantarix.meegasdk.core.text.style;

import android.graphics.Typeface;

import com.lantarix.meegasdk.core.app.GlobalConfig;

public class RobotoCondensedBoldTypefaceSpan extends CustomTypefaceSpan {

    public RobotoCondensedBoldTypefaceSpan() {
        super("", Typeface.createFromAsset(
                GlobalConfig.getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
    }
}
