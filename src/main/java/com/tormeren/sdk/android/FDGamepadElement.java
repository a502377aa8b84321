package com.tormeren.sdk.android;

/**
 * Common base of the gamepad's buttons and direction pads. The key code tells a listener which
 * element changed.
 */
public class FDGamepadElement {

    public final KeyCode keyCode;

    FDGamepadElement(KeyCode keyCode) {
        this.keyCode = keyCode;
    }

    public enum KeyCode {
        BTN_THUMBL, BTN_THUMBR, BTN_SELECT, BTN_START,
        BTN_A, BTN_B, BTN_X, BTN_Y,
        BTN_LT, BTN_RT, BTN_LB, BTN_RB,
        BTN_BACK, BTN_MENU, BTN_HOME,
        BTN_C, BTN_Z, BTN_M1, BTN_M2, BTN_M3, BTN_M4,
        DPAD_CROSS_KEY, DPAD_THUMBSTICK_L, DPAD_THUMBSTICK_R
    }
}
