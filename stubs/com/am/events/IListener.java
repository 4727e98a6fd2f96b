// Stand-in for the linked ad and analytics library's callback: the library calls show() when an
// interstitial is due.
package com.am.events;

public interface IListener {
    void show();
}
