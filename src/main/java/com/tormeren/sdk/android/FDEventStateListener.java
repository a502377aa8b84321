package com.tormeren.sdk.android;

/**
 * Told true when the GATT link comes up and false when connecting fails or the link drops.
 */
public interface FDEventStateListener {

    void valueChangedHandler(boolean connected);
}
