// Stands in for the sliding menu class com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (no registry serves it), built on the support DrawerLayout.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The activity's content is its first child; the menu is a drawer at the edge setMode picks
 * (0 left, 1 right, as the library's LEFT and RIGHT). It opens and closes at once, without a slide.
 */
public class SlidingMenu extends DrawerLayout {
    private int gravity = Gravity.LEFT;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
    }

    /**
     * 2 (the library's TOUCHMODE_NONE) stops swiping the menu open; toggle still works.
     */
    public void setTouchModeAbove(int mode) {
        setDrawerLockMode(mode == 2 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void setSecondaryMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        int width = (int) (280 * getResources().getDisplayMetrics().density);
        addView(menu, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }

    public void setSecondaryShadowDrawable(int resId) {
        setDrawerShadow(resId, gravity);
    }

    public void toggle() {
        if (isDrawerOpen(gravity)) {
            closeDrawer(gravity, false);
        } else {
            openDrawer(gravity, false);
        }
    }

    public void showContent() {
        closeDrawer(gravity, false);
    }
}
