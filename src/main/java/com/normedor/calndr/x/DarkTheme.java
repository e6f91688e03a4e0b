/*
 * Returns fixed calendar theme values with no state: drawable resource ids from R, hex strings
 * parsed into color ints, zero padding and constant flags.
 */
package com.normedor.calndr.x;

import android.graphics.Color;

import com.normedor.calndr.R;

public class DarkTheme implements CalendarTheme {

    @Override
    public int markDrawable() {
        // Each drawable here except headerBackground is one that no other shown theme returns.
        return R.drawable.yellow_mark;
    }

    @Override
    public int selectorDrawable() {
        return R.drawable.black_selector;
    }

    @Override
    public int backgroundColor() {
        // Every color string in this class matches BlueTheme's; the two themes differ only in
        // their drawables, apart from headerBackground, and in isInverted.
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
        // titleBackground is a drawable id, while titleColor and titleTextColor are parsed colors.
        return R.drawable.title_gradient_bg;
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
        return R.drawable.black_next_icon;
    }

    @Override
    public int prevIcon() {
        return R.drawable.black_prev_icon;
    }

    @Override
    public int accentColor() {
        return Color.parseColor("#d46a11");
    }

    @Override
    public int selectedBackground() {
        return R.drawable.black_gradient_bg;
    }

    @Override
    public boolean isInverted() {
        // False, so of the shown themes only BlueTheme returns true.
        return false;
    }
}
