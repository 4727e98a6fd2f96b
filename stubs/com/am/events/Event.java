// Stand-in for the linked ad and analytics library's event hub (not rebuilt here): it takes the
// activity that would receive show(), and no event here calls it.
package com.am.events;

public final class Event {
    private Event() {
    }

    public static void setIListener(IListener iListener) {
    }
}
