package com.tormeren.sdk.android;

/**
 * One button. pressed is the state FDGamepad last reported; updateKey compares against it to
 * report only transitions.
 */
public class FDGamepadButton extends FDGamepadElement {

    public int value;
    public boolean pressed;

    public FDGamepadButton(KeyCode keyCode) {
        super(keyCode);
    }

    void onValueChanged(int value, boolean pressed) {
        this.value = value;
        this.pressed = pressed;
    }
}
