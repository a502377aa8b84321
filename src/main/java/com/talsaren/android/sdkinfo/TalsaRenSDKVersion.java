/*
 * Holds the SDK's version string as one public constant.
 */
package com.talsaren.android.sdkinfo;

public class TalsaRenSDKVersion
{
    public static final String SDK_VERSION = "Android2.0.4";

}
