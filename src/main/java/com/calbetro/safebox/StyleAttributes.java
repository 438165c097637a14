/*
 * Holds attribute id arrays in the form obtainStyledAttributes takes, where each attribute's
 * position is its index in the returned TypedArray.
 */
package com.calbetro.safebox;

public final class StyleAttributes
{

    public static final int customAttrs[];
    public static final int androidAttrs[] = {
        android.R.attr.galleryItemBackground
    };

    static 
    {
        customAttrs = (new int[] {
            R.attr.icon
        });
    }
}
