// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize): the banner size an
// AdView measures itself with; only SMART_BANNER (full width, 50 dp high).
package com.google.android.gms.ads;

/**
 * Size of a banner. A width of -1 means the full width the parent offers.
 */
public final class AdSize {

    /** Full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
