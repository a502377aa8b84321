// Stand-in for the Gamesir gamepad SDK's DeviceInfo: name, product id and vendor id of an input device.
package com.xj.gamesir.sdk.bluetooth;

public class DeviceInfo {
    private final String name;
    private final int product;
    private final int vendor;

    public DeviceInfo(String name, int product, int vendor) {
        this.name = name;
        this.product = product;
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public int getProduct() {
        return product;
    }

    public int getVendor() {
        return vendor;
    }
}
