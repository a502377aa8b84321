package com.tormeren.sdk.android;

/**
 * Told of each press (1, true) and release (0, false).
 */
public interface FDEventButtonListener {

    void buttonChangedHandler(FDGamepadButton button, int value, boolean pressed);
}
