// Stand-in for the linked ad and analytics library's event hub (not rebuilt here): it keeps the
// activity that receives show().
package com.am.events;

public final class Event {
    private static IListener listener;

    private Event() {
    }

    public static void setIListener(IListener iListener) {
        listener = iListener;
    }
}
