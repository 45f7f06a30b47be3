/*
 * Lets callers change toolbar visibility without depending on the concrete activity or menu bar
 * class.
 */
package com.telrifen.android.sdk.ui;

public interface MenuBarController {
    void setWyxToolbarVisibility(int visibility);
}
