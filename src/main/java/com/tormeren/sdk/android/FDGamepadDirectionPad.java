/*
 * Holds the state of one direction control: four FDGamepadButton objects that all carry the pad's
 * key code, and two axes set together by onValueChanged.
 */
package com.tormeren.sdk.android;

/**
 * The cross key or a thumbstick: four direction buttons and two axes.
 */
public class FDGamepadDirectionPad extends FDGamepadElement {

    public FDGamepadButton up;
    public FDGamepadButton down;
    public FDGamepadButton left;
    public FDGamepadButton right;
    public FDGamepadAxis xAxis = new FDGamepadAxis();
    public FDGamepadAxis yAxis = new FDGamepadAxis();

    public FDGamepadDirectionPad(KeyCode keyCode) {
        super(keyCode);
        // All four share the pad's key code, so a listener tells them apart only by comparing
        // against these fields.
        up = new FDGamepadButton(keyCode);
        down = new FDGamepadButton(keyCode);
        left = new FDGamepadButton(keyCode);
        right = new FDGamepadButton(keyCode);
    }

    void onValueChanged(float x, float y) {
        xAxis.value = x;
        yAxis.value = y;
    }
}
