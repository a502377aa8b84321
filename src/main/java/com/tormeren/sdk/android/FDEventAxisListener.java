package com.tormeren.sdk.android;

/**
 * Told the stick's axes on every packet.
 */
public interface FDEventAxisListener {

    void axisChangedHandler(FDGamepadDirectionPad pad, float x, float y);
}
