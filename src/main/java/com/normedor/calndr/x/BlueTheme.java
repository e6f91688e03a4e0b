/*
 * Supplies one fixed calendar theme with no state or inputs: every method returns a constant
 * drawable resource id, a color parsed from a hex string, zero padding or a fixed flag.
 */
package com.normedor.calndr.x;

import android.graphics.Color;

import com.normedor.calndr.R;

public class BlueTheme implements CalendarTheme {

    @Override
    public int markDrawable() {
        return R.drawable.rounded_gray;
    }

    @Override
    public int selectorDrawable() {
        return R.drawable.blue_selector;
    }

    @Override
    public int backgroundColor() {
        // Color.parseColor runs on each call and returns a packed ARGB int; a malformed string
        // throws IllegalArgumentException, so edited values must keep the leading # and hex
        // digits.
        return Color.parseColor("#fdfdfd");
    }

    @Override
    public int paddingPx() {
        return 0;
    }

    @Override
    public boolean isEmphasized() {
        return false;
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
        return Color.parseColor("#353535");
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int titleBackground() {
        // titleBackground, headerBackground and selectedBackground return drawable ids, not parsed
        // colors like titleColor does.
        return R.drawable.rounded_blue;
    }

    @Override
    public int titleTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int headerBackground() {
        return R.drawable.cream_gradient_bg;
    }

    @Override
    public int nextIcon() {
        return R.drawable.next_icon_2;
    }

    @Override
    public int prevIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int accentColor() {
        return Color.parseColor("#d46a11");
    }

    @Override
    public int selectedBackground() {
        return R.drawable.blue_gradient_bg;
    }

    @Override
    public boolean isInverted() {
        // Of the themes shown, only this one returns true here.
        return true;
    }
}
