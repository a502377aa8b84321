// Stand-in for the Gamesir gamepad SDK's InputDeviceUtil: cuts the blanks around a device name.
package com.xj.gamesir.sdk.bluetooth;

public class InputDeviceUtil {
    public static String cutDeviceName(String name) {
        return name.trim();
    }
}
