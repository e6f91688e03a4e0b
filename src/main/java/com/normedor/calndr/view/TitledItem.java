/*
 * Declares an item that supplies a display name and an integer code.
 */
package com.normedor.calndr.view;

public interface TitledItem {
    public String getName();

    public int getCode();
}
