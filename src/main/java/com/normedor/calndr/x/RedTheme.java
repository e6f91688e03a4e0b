/*
 * Answers each CalendarTheme method with a constant drawable resource id, parsed color int, zero
 * padding or fixed flag, and holds no state.
 */
package com.normedor.calndr.x;

import android.graphics.Color;

import com.normedor.calndr.R;

public class RedTheme implements CalendarTheme {

    @Override
    public int markDrawable() {
        // No other shown theme uses these mark and selector drawable ids; the next and prev icons
        // match BrownTheme's.
        return R.drawable.green_dot;
    }

    @Override
    public int selectorDrawable() {
        return R.drawable.red_selector;
    }

    @Override
    public int backgroundColor() {
        return Color.parseColor("#e7e6f6");
    }

    @Override
    public int paddingPx() {
        return 0;
    }

    @Override
    public boolean isEmphasized() {
        // The only shown theme that returns true here.
        return true;
    }

    @Override
    public int textColor() {
        return Color.parseColor("#454545");
    }

    @Override
    public int selectedTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int disabledTextColor() {
        return Color.parseColor("#aeaeae");
    }

    @Override
    public boolean hasOutline() {
        return false;
    }

    @Override
    public int titleColor() {
        // Same string as titleTextColor, so both title color methods return the same int.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int titleBackground() {
        // selectedBackground returns this same drawable id.
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int titleTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int headerBackground() {
        // The header uses its own gradient drawable rather than the cream one that BlueTheme,
        // BrownTheme and DarkTheme share.
        return R.drawable.green_gradient_bg;
    }

    @Override
    public int nextIcon() {
        return R.drawable.next_icon;
    }

    @Override
    public int prevIcon() {
        return R.drawable.prev_icon;
    }

    @Override
    public int accentColor() {
        return Color.parseColor("#d46a11");
    }

    @Override
    public int selectedBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public boolean isInverted() {
        return false;
    }
}
