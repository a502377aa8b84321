/*
 * Sends button and axis events through the shared InputStatusManager interceptor and checks what
 * its getters return. It then checks the link bitmask, and CheckIsGamesir's rules on names and on
 * vendor and product ids of devices added to Robolectric's InputManager.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.hardware.input.InputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputStatusManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsReachGettersAndLinkBits() {
        InputInterceptor interceptor = InputStatusManager.CreateInputInterceptor(context);
        // A second call with the same context is expected to give back the very same interceptor.
        assertSame(interceptor, InputStatusManager.CreateInputInterceptor(context));
        interceptor.deliver(new ButtonEvent(1, 96, 0));
        interceptor.deliver(new ButtonEvent(2, 97, 1));
        interceptor.deliver(new AxisEvent(1, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0.25f));
        // The one-argument getters see the events whose first argument is 1. Button 97, sent with
        // first argument 2, reads as not pressed both through GetButton(97, 2) and through
        // GetButton(97).
        assertTrue(InputStatusManager.GetButton(96));
        assertFalse(InputStatusManager.GetButton(97, 2));
        assertFalse(InputStatusManager.GetButton(97));
        // The AxisEvent's third value, 0.5, reads back as AXIS_X and its last, 0.25, as TRIGGERR.
        // No axis event was sent for 2, so it reads 0.
        assertEquals(0.5f, InputStatusManager.GetAxis("AXIS_X"), 0f);
        assertEquals(0.25f, InputStatusManager.GetAxis("TRIGGERR", 1), 0f);
        assertEquals(0f, InputStatusManager.GetAxis("AXIS_X", 2), 0f);

        InputInterceptor.gamesirSppConnected = true;
        // SPP alone gives 2 and HID with BLE gives 5, so each link sets its own bit: SPP is 2, and
        // HID and BLE are 1 and 4.
        assertEquals(2, InputStatusManager.GameSirConnected());
        InputInterceptor.gamesirHidConnected = InputInterceptor.gamesirBLEConnected = true;
        InputInterceptor.gamesirSppConnected = false;
        assertEquals(5, InputStatusManager.GameSirConnected());
        // The flags are static, so they are cleared to leave other tests with no link set.
        InputInterceptor.gamesirHidConnected = InputInterceptor.gamesirBLEConnected = false;
    }

    @Test
    public void checkIsGamesir() {
        // With no device registered, a name holding gamesir in any case, or this repeated usb
        // joystick name, still passes.
        assertTrue(InputStatusManager.CheckIsGamesir(context, "My GAMESIR pad"));
        assertTrue(InputStatusManager.CheckIsGamesir(context, "usb joystick usb joystick"));
        shadowOf(context.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(7).setName("Xbox Wireless Controller").setVendorId(0x045e).setProductId(0x0b13).build());
        assertFalse(InputStatusManager.CheckIsGamesir(context, "Xbox Wireless Controller"));
        // No such device: vid and pid stay 0. A listed pair matches whole ids only.
        assertFalse(InputStatusManager.CheckIsGamesir(context, "Unknown Pad"));
        shadowOf(context.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(8).setName("Pad 2c").setVendorId(0x05ac).setProductId(0x002c).build());
        // Same vendor as the next device. Only product 0x022c is accepted, not 0x002c.
        assertFalse(InputStatusManager.CheckIsGamesir(context, "Pad 2c"));
        shadowOf(context.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(9).setName("Pad 22c").setVendorId(0x05ac).setProductId(0x022c).build());
        assertTrue(InputStatusManager.CheckIsGamesir(context, "Pad 22c"));
    }
}
