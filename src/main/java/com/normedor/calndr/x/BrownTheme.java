/*
 * Answers every CalendarTheme query with a constant: drawable ids from the generated R class,
 * colors parsed from hex strings, zero padding and fixed flags.
 */
package com.normedor.calndr.x;

import android.graphics.Color;

import com.normedor.calndr.R;

public class BrownTheme implements CalendarTheme {

    @Override
    public int markDrawable() {
        // Same mark and selector drawables as CreamBrownTheme; the two differ in colors, title and
        // header backgrounds, selected background and icons.
        return R.drawable.mark;
    }

    @Override
    public int selectorDrawable() {
        return R.drawable.brown_selector;
    }

    @Override
    public int backgroundColor() {
        // Parsed anew on each call, so every call returns an equal int but repeats the string
        // parsing.
        return Color.parseColor("#eeeeee");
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
        return Color.parseColor("#474747");
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int titleBackground() {
        return R.drawable.orange_gradient_bg;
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
        return R.drawable.next_icon;
    }

    @Override
    public int prevIcon() {
        return R.drawable.prev_icon;
    }

    @Override
    public int accentColor() {
        // The accent string is the same in all five themes shown, so changing a shared accent
        // means editing each class.
        return Color.parseColor("#d46a11");
    }

    @Override
    public int selectedBackground() {
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public boolean isInverted() {
        return false;
    }
}
