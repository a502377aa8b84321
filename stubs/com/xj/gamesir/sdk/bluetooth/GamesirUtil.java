// Stand-in for the Gamesir gamepad SDK's GamesirUtil: its log tag.
package com.xj.gamesir.sdk.bluetooth;

public class GamesirUtil {
    public static String LOGTAG = "GamesirSDK";
}
