// Stand-in for the linked ad and analytics library's usage tracker (not rebuilt here): the
// activities bind it from onStart to onStop, and it sends nothing.
package com.am.analytics;

import android.content.Context;

public final class Usage {
    private Usage() {
    }

    public static void onBind(Context context) {
    }

    public static void onUnbind(Context context) {
    }
}
