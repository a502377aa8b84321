package com.tormeren.sdk.android;

/**
 * One axis of a direction pad, about -0.99..0.99.
 */
public class FDGamepadAxis {

    public float value;
}
