/*
 * Stand-in for the Digits kit's theme helper (obfuscated com.digits.sdk.android.bp): a plain stand-in, called
 * members only.
 */
package com.digits.sdk.android;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

final class bp {
    private bp() {
    }

    /** The theme's primary text colour. */
    static int a(Resources resources, Resources.Theme theme) {
        TypedArray values = theme.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        int color = values.getColor(0, Color.BLACK);
        values.recycle();
        return color;
    }
}
