// Stand-in for the Gamesir gamepad SDK's InputInfoUtils: lists the input devices that Android's
// input manager knows now.
package com.xj.gamesir.sdk.bluetooth;

import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

public class InputInfoUtils {
    public List<DeviceInfo> getInputDeviceList() {
        List<DeviceInfo> list = new ArrayList<>();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null) {
                list.add(new DeviceInfo(device.getName(), device.getProductId(), device.getVendorId()));
            }
        }
        return list;
    }
}
