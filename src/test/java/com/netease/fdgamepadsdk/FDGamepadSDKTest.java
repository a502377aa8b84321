/*
 * Robolectric tests of FDGamepadSDK's connection flow against shadowed Bluetooth. Each test clears
 * the static m_FDGamepad, sets up a UnityPlayerActivity, creates the gamepad and records every
 * connection state report in states. The first test expects Connect to fail at once when Bluetooth
 * is off or absent. The second connects a bonded pad that the input-device profile lists as
 * connected, decodes input packets into buttons and stick, and closes on Disconnect. The third
 * expects a bonded but unconnected pad to lead to a scan that ends with false and releases the
 * profile proxy.
 */
package com.netease.fdgamepadsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;
import android.os.Looper;

import com.tormeren.sdk.android.FDConst;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FDGamepadSDKTest {
    private final List<Boolean> states = new ArrayList<>();

    @Before
    public void setUp() {
        // m_FDGamepad is static, so clearing it keeps one test's gamepad and listener from
        // carrying into the next.
        FDGamepadSDK.m_FDGamepad = null;
        Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    private void init() {
        FDGamepadSDK.InitGamepad();
        // Routes every connection state report of this gamepad into states.
        FDGamepadSDK.GetGamepad().valueChangedHandler = states::add;
    }

    @Test
    public void connectReportsFalseWithBluetoothOffOrAbsent() {
        // Adapter present but off: Connect reports false at once, since states is checked with no
        // looper idling.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        init();
        FDGamepadSDK.Connect();
        assertEquals(List.of(false), states);

        // Cleared again so the second init builds a fresh gamepad whose listener also appends to
        // states, which then holds two false entries.
        FDGamepadSDK.m_FDGamepad = null;
        // No adapter at all this time: the second false comes from this case alone.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        init();
        FDGamepadSDK.Connect();
        assertEquals(List.of(false, false), states);
    }

    @Test
    public void bondedPadConnectsReportsInputAndDisconnects() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(pad).setName("Tormeren X9");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
        // Profile 4 is the input-device (HID host) profile. The proxy reports the pad as
        // connected, which leads Connect to open GATT straight to it.
        shadowOf(adapter).setProfileProxy(4, new BluetoothProfile() {
            public List<BluetoothDevice> getConnectedDevices() { return List.of(pad); }
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] s) { return List.of(pad); }
            public int getConnectionState(BluetoothDevice d) { return STATE_CONNECTED; }
            public void onServiceConnected(IBinder b) {}
            public void onServiceDisconnected() {}
            public BluetoothAdapter getAdapter() { return adapter; }
        });
        init();
        FDGamepadSDK.Connect();
        // Connect opened one GATT client on the pad. The shadow then fakes the link coming up, and
        // that is reported as true.
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(pad.getAddress());
        assertEquals(List.of(true), states);

        // A up, d-pad up, left stick x 228 (0.875 after the dead zone).
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(FDConst.TX_CHAR_UUID, 0, 0);
        // Byte 0 moves the left stick x away from the centre value 128, the other axis bytes stay
        // centred, and byte 4 carries the pressed bits.
        tx.setValue(new byte[] {(byte) 228, (byte) 128, (byte) 128, (byte) 128, 0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        assertTrue(FDGamepadSDK.ButtonA());
        assertTrue(FDGamepadSDK.DpadUp());
        assertEquals(0.875f, FDGamepadSDK.LeftStickX(), 0.001f);
        // A centred, all-released packet: A is released and the centre value gives a stick x of
        // exactly 0.
        tx.setValue(new byte[] {(byte) 128, (byte) 128, (byte) 128, (byte) 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        assertFalse(FDGamepadSDK.ButtonA());
        assertEquals(0f, FDGamepadSDK.LeftStickX(), 0f);

        // Idling the main looper lets any work Disconnect posted there finish before the false
        // report and the closed GATT are checked.
        FDGamepadSDK.Disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), states);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bondedPadNotConnectedWhileAKeyboardIsScansAndReports() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(pad).setName("Tormeren X9");
        BluetoothDevice keyboard = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(keyboard).setName("Keyboard K380");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
        // The profile lists only a keyboard as connected and reports the pad disconnected, so the
        // bonded pad is not taken as ready and Connect scans instead.
        shadowOf(adapter).setProfileProxy(4, new BluetoothProfile() {
            public List<BluetoothDevice> getConnectedDevices() { return List.of(keyboard); }
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] s) { return List.of(keyboard); }
            public int getConnectionState(BluetoothDevice d) { return d == keyboard ? STATE_CONNECTED : STATE_DISCONNECTED; }
            public void onServiceConnected(IBinder b) {}
            public void onServiceDisconnected() {}
            public BluetoothAdapter getAdapter() { return adapter; }
        });
        init();
        FDGamepadSDK.Connect();
        // The scan runs on its own thread; it ends after 8 s with false when nothing is found.
        for (int i = 0; i < 100 && states.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        }
        assertEquals(List.of(false), states);
        // After the failed scan no input-device proxy is left open.
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(4));
    }
}
