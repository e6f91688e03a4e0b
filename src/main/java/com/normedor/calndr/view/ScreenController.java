/*
 * Declares what a screen component exposes: positioning, a TitledItem listener, visibility,
 * refresh, reset, and confirm or cancel handling.
 */
package com.normedor.calndr.view;

public interface ScreenController {


    void setPosition(final int type);

    void setListener(final TitledItem listener);

    void refresh();

    void onConfirm();

    void onCancel();

    void hide();

    void show();

    void reset();
}
