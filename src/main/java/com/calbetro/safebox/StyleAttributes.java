package com.calbetro.safebox;

/**
 * Single-entry attribute id arrays, set once when the class loads.
 */
public final class StyleAttributes
{

    public static final int customAttrs[];
    public static final int androidAttrs[] = {
        0x101004c
    };

    static 
    {
        customAttrs = (new int[] {
            0x7f010000
        });
    }
}
