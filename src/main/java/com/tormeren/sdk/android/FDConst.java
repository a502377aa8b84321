package com.tormeren.sdk.android;

import java.util.UUID;

/**
 * GATT layout of the gamepad: a UART-style service whose RX characteristic takes writes and whose
 * TX characteristic sends notifications, switched on through the standard CCCD.
 */
public class FDConst {

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
