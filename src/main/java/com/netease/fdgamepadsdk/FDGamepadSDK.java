/*
 * Static bridge that lets Unity code reach one shared gamepad object. The object is created lazily
 * from the current Unity activity, connected and disconnected through it, and polled for button
 * and stick state. The getters read fields of m_FDGamepad directly with no null check, so
 * InitGamepad or Connect must run before any of them, or they throw NullPointerException. Each
 * button getter returns that control's pressed flag, and each stick getter returns the axis value
 * at the moment of the call.
 */
package com.netease.fdgamepadsdk;

import com.tormeren.sdk.android.FDGamepad;
import com.unity3d.player.UnityPlayer;

public class FDGamepadSDK {
    /**
     * Public and static, so any caller can read or replace it; it stays null until InitGamepad
     * runs.
     */
    public static FDGamepad m_FDGamepad = null;

    /**
     * Creates the gamepad only once; later calls keep the first instance even if
     * UnityPlayer.currentActivity has changed.
     */
    public static void InitGamepad()
    {
        if (null == m_FDGamepad)
        {
            m_FDGamepad = new FDGamepad(UnityPlayer.currentActivity);
        }
    }

    public static void Connect()
    {
        // Initialising first lets Connect be the first call made on this class.
        InitGamepad();
        m_FDGamepad.connectGamepad();
    }

    public static void Disconnect()
    {
        // Does nothing before initialisation; the instance is kept after disconnecting, so a later
        // Connect reuses it.
        if (null != m_FDGamepad)
        {
            m_FDGamepad.disconnectGamepad();
        }
    }

    public static FDGamepad GetGamepad()
    {
        // Returns null until InitGamepad or Connect has run.
        return m_FDGamepad;
    }

    //button
    public static boolean ButtonA()
    {
        // From here on, each button getter reads one control's pressed flag as it is currently
        // stored in the gamepad object.
        return m_FDGamepad.buttonA.pressed;
    }

    public static boolean ButtonB()
    {
        return m_FDGamepad.buttonB.pressed;
    }

    public static boolean ButtonX()
    {
        return m_FDGamepad.buttonX.pressed;
    }

    public static boolean ButtonY()
    {
        return m_FDGamepad.buttonY.pressed;
    }

    public static boolean ButtonLT()
    {
        return m_FDGamepad.buttonLT.pressed;
    }

    public static boolean ButtonRT()
    {
        return m_FDGamepad.buttonRT.pressed;
    }

    public static boolean ButtonLB()
    {
        return m_FDGamepad.buttonLB.pressed;
    }

    public static boolean ButtonRB()
    {
        return m_FDGamepad.buttonRB.pressed;
    }

    public static boolean ButtonThumbL()
    {
        return m_FDGamepad.buttonThumbL.pressed;
    }

    public static boolean ButtonThumbR()
    {
        return m_FDGamepad.buttonThumbR.pressed;
    }

    public static boolean ButtonSelect()
    {
        return m_FDGamepad.buttonSelect.pressed;
    }

    public static boolean ButtonStart()
    {
        return m_FDGamepad.buttonStart.pressed;
    }

    public static boolean ButtonBack()
    {
        return m_FDGamepad.buttonBack.pressed;
    }

    public static boolean ButtonHome()
    {
        return m_FDGamepad.buttonHome.pressed;
    }

    public static boolean ButtonMenu()
    {
        return m_FDGamepad.buttonMenu.pressed;
    }

    public static boolean DpadUp()
    {
        // D-pad directions are read through the four sub-controls of the dpad object.
        return m_FDGamepad.dpad.up.pressed;
    }

    public static boolean DpadDown()
    {
        return m_FDGamepad.dpad.down.pressed;
    }

    public static boolean DpadLeft()
    {
        return m_FDGamepad.dpad.left.pressed;
    }

    public static boolean DpadRight()
    {
        return m_FDGamepad.dpad.right.pressed;
    }

    //stick
    public static float LeftStickX()
    {
        // Stick getters return the axis value as stored, with no scaling or dead zone applied
        // here.
        return m_FDGamepad.leftStick.xAxis.value;
    }

    public static float LeftStickY()
    {
        return m_FDGamepad.leftStick.yAxis.value;
    }

    public static float RightStickX()
    {
        return m_FDGamepad.rightStick.xAxis.value;
    }

    public static float RightStickY()
    {
        return m_FDGamepad.rightStick.yAxis.value;
    }
}
