/*
 * Gives a calendar theme as constants and holds no fields: each call returns the same drawable
 * resource id, parsed color int, zero padding or flag.
 */
package com.normedor.calndr.x;

import android.graphics.Color;

import com.normedor.calndr.R;

public class CreamBrownTheme implements CalendarTheme {

    @Override
    public int markDrawable() {
        return R.drawable.mark;
    }

    @Override
    public int selectorDrawable() {
        return R.drawable.brown_selector;
    }

    @Override
    public int backgroundColor() {
        return Color.parseColor("#faf7f4");
    }

    @Override
    public int paddingPx() {
        // Zero padding, as in every shown theme; hasOutline returning false and hasTitleBar
        // returning true are likewise shared by all five.
        return 0;
    }

    @Override
    public boolean isEmphasized() {
        return false;
    }

    @Override
    public int textColor() {
        // The text, disabled text and title color strings here differ from the strings the other
        // four shown themes use for these methods.
        return Color.parseColor("#907961");
    }

    @Override
    public int selectedTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int disabledTextColor() {
        return Color.parseColor("#ccb090");
    }

    @Override
    public boolean hasOutline() {
        return false;
    }

    @Override
    public int titleColor() {
        return Color.parseColor("#927f6b");
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int titleBackground() {
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public int titleTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int headerBackground() {
        return R.drawable.cream_brown_gradient_bg;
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
        // The same drawable id that RedTheme returns for its selected and title backgrounds.
        return R.drawable.red_gradient_bg;
    }

    @Override
    public boolean isInverted() {
        return false;
    }
}
