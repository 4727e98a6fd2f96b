// Stand-in for the linked ad and analytics library's ad area (not rebuilt here): a full-screen
// layer over the activity's content, with a bottom strip the height of a 320x50 banner.
package com.am.substrate;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Substrate {
    public enum Position {
        CENTER(1), END(2);

        private final int i;

        Position(int i) {
            this.i = i;
        }

        public int getI() {
            return i;
        }
    }

    private final RelativeLayout screenViewGroup;
    private final RelativeLayout adViewGroup;

    public Substrate(Activity activity) {
        screenViewGroup = new RelativeLayout(activity);
        activity.addContentView(screenViewGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int adHeight = Math.min(metrics.widthPixels, metrics.heightPixels) * 50 / 320;
        RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
        stripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adViewGroup = new RelativeLayout(activity);
        screenViewGroup.addView(adViewGroup, stripParams);
    }

    public ViewGroup getScreenViewGroup() {
        return screenViewGroup;
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public Position getHPosition() {
        return Position.CENTER;
    }

    public Position getVPosition() {
        return Position.END;
    }
}
