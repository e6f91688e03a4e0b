/*
 * Lists the values a calendar theme must supply; in the shown themes the int methods return
 * drawable resource ids or parsed color ints, and the boolean methods return constant flags.
 */
package com.normedor.calndr.x;

public interface CalendarTheme {

    int markDrawable();

    int selectorDrawable();

    int backgroundColor();

    int paddingPx();

    boolean isEmphasized();

    int textColor();

    int selectedTextColor();

    int disabledTextColor();

    boolean hasOutline();

    int titleColor();

    boolean hasTitleBar();

    int titleBackground();

    int titleTextColor();

    int headerBackground();

    int nextIcon();

    int prevIcon();

    int accentColor();

    int selectedBackground();

    boolean isInverted();
}
