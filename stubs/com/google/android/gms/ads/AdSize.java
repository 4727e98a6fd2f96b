// Stand-in for the AdMob SDK's AdSize (an ad service, not rebuilt here): the standard banner size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
