/*
 * Keeps the latest button and axis state for up to four gamepads, fed by the SDK's event callbacks
 * and read by polling. CreateInputInterceptor builds the single interceptor with a listener, and
 * that listener writes each event into per-gamepad maps. GetButton and GetAxis then read those
 * maps. OnStart, OnDestory and the Get methods all assume CreateInputInterceptor has already run.
 * CheckIsGamesir separately decides from a device name whether it belongs to a known controller.
 */
package com.xj.gamesir.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.xj.gamesir.sdk.bluetooth.DeviceInfo;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.InputInfoUtils;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InputStatusManager
{
    /**
     * Single shared interceptor, created once and reused on later calls.
     */
    private static InputInterceptor interceptor = null;
    /**
     * One map per gamepad index, from key code to the last action reported for it.
     */
    private static List<Map<Integer, Integer>> buttonStates = new ArrayList<>();
    /**
     * One map per gamepad index, from axis name to its last reported value.
     */
    private static List<Map<String, Float>> axisStates = new ArrayList<>();

    public static InputInterceptor CreateInputInterceptor(Context context)
    {
        LogUtil.d(GamesirUtil.LOGTAG, "----CreateInputInterceptor");
        // Later calls return the existing instance without adding more maps, so the lists keep
        // exactly four entries.
        if (interceptor != null)
        {
            return interceptor;
        }
        else
        {
            // Adds maps at list indices 0 to 3, so any gamepad index used by events or reads must
            // lie in that range.
            for(int i = 1; i <= 4; i++)
            {
                buttonStates.add(new HashMap<Integer, Integer>());
            }

            for(int i = 1; i <= 4; i++)
            {
                axisStates.add(new HashMap<String, Float>());
            }

            // The listener is created here, so the maps above must exist before any event can
            // arrive.
            interceptor = new InputInterceptor(context, new GamesirEventListener());

            return interceptor;
        }
    }

    public static void SetDebug(boolean enable)
    {
        InputInterceptor.SetDebug(enable);
    }

    /**
     * Reads gamepad index 1, which is the second map in the list.
     */
    public static boolean GetButton(int key)
    {
        return GetButton(key, 1);
    }

    /**
     * Before CreateInputInterceptor has filled the list, this get throws
     * IndexOutOfBoundsException.
     */
    public static boolean GetButton(int keyCode, int gamepadIndex)
    {
        // A key never reported for this gamepad has no entry, and it reads as not pressed.
        Integer buttonState = buttonStates.get(gamepadIndex).get(keyCode);
        if(buttonState == null)
        {
            return false;
        }
        else
        {
            // True only when the last recorded action is 0; any other action value counts as
            // released.
            return buttonState == 0;
        }
    }

    public static float GetAxis(String key)
    {
        return GetAxis(key, 1);
    }

    /**
     * Unreported axes read as 0f; the same list-range rule as GetButton applies.
     */
    public static float GetAxis(String code, int gamepadIndex)
    {
        Float axisState = axisStates.get(gamepadIndex).get(code);
        if(axisState == null)
        {
            return 0f;
        }
        else
        {
            return axisState;
        }
    }

    /**
     * Needs CreateInputInterceptor first, since interceptor is null until then.
     */
    public static void OnStart()
    {
        LogUtil.d(GamesirUtil.LOGTAG, "----OnStart");
        interceptor.onResume();
    }

    /**
     * Same precondition as OnStart: the interceptor must already exist.
     */
    public static void OnDestory()
    {
        interceptor.OnDestory();
    }

    /**
     * Bit mask of links: 1 is HID, 2 is SPP and 4 is BLE. For example, HID and BLE both up gives 1
     * | 4 = 5.
     */
    public static int GameSirConnected()
    {
        int retValue = 0;
        retValue |= InputInterceptor.gamesirHidConnected ? 1 : 0;
        retValue |= InputInterceptor.gamesirSppConnected ? 2 : 0;
        retValue |= InputInterceptor.gamesirBLEConnected ? 4 : 0;
        return retValue;
    }

    /**
     * Returns the interceptor's static mode only after an interceptor exists; before that it gives
     * 0.
     */
    public static int getPackageNameSupportMode() {
        if (interceptor != null) {
            return InputInterceptor.packageNameSupprotMode;
        }
        return 0;
    }

    /**
     * Tries three tests in order and returns at the first hit. The first is a name substring
     * check, the second an exact drive-name match against the stored list, and the third a vid/pid
     * match against the same list.
     */
    public static boolean CheckIsGamesir(Context context, String name) {
        // Case-insensitive, so "GAMESIR-x" also matches at once.
        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("gamesir")) {
            LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir name  contains  gamesir return true");
            return true;
        }
        try {
            String newName = InputDeviceUtil.cutDeviceName(name);
            LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir name!=gamesir cutDeviceName = " + newName);
            // If no input device matches the cut name, both ids stay 0 and are later compared as
            // "0000".
            int vid = 0;
            int pid = 0;
            InputInfoUtils info = new InputInfoUtils();
            List<DeviceInfo> list = info.getInputDeviceList();
            // Takes the first device whose trimmed name equals the trimmed cut name.
            for (DeviceInfo deviceInfo : list) {
                String deviceName = deviceInfo.getName().trim();
                if (newName.trim().equals(deviceName)) {
                    pid = deviceInfo.getProduct();
                    vid = deviceInfo.getVendor();
                    LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir name!=gamesir get pid = " + Integer.toHexString(pid));
                    break;
                }
            }
            // Multi-process mode above API 8 makes the preferences reread data written by another
            // process.
            int mode = Context.MODE_PRIVATE;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                mode = Context.MODE_MULTI_PROCESS;
            }
            // The stored list under "gamesir_gamesirlist" overrides the built-in JSON default on
            // the next line.
            SharedPreferences sharedPreferences = context.getSharedPreferences("gamesir_config", mode);
            String gamesirListString = sharedPreferences.getString("gamesir_gamesirlist", "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]");
            LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir  get gamesirList from sharedPreferences = " + gamesirListString);
            JSONArray jsonArray = new JSONArray(gamesirListString);
            // Compares the original, uncut name, ignoring case, with each entry's driveName.
            for(int i = 0; i < jsonArray.length(); i++)
            {
                if(name.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("driveName")))
                {
                    LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir found the same driveName = " + name);
                    return true;
                }
            }
            // Runs only when no drive name matched; both pid and vid must equal the same entry.
            for(int i = 0; i < jsonArray.length(); i++)
            {
                // The listed ids are four hex digits, so vid and pid are written the same way and
                // compared whole.
                if(jsonArray.getJSONObject(i).getString("pid").equalsIgnoreCase(String.format("%04x", pid))
                        && jsonArray.getJSONObject(i).getString("vid").equalsIgnoreCase(String.format("%04x", vid)))
                {
                    LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir found the same pid = " + jsonArray.getJSONObject(i).getString("pid"));
                    return true;
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here, and they make the check return false; other
            // exceptions propagate to the caller.
            e.printStackTrace();
            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  JSONException = " + e.toString());
            return false;
        }
        LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir not found the driveName or pid " + name);
        return false;
    }

    /**
     * Turns SDK events into map updates that the static Get methods read; it needs the four maps
     * to exist already.
     */
    static class GamesirEventListener implements IGameSirEventListener
    {
        @Override
        public void onGamesirButtonEvent(ButtonEvent buttonEvent)
        {
            LogUtil.d(GamesirUtil.LOGTAG, "----buttonEvent："+buttonEvent.getKeyCode());
            // Overwrites the previous action for this key, so only the latest press or release is
            // kept.
            buttonStates.get(buttonEvent.getGamepadIndex()).put(buttonEvent.getKeyCode(), buttonEvent.getAction());
        }

        @Override
        public void onGamesirAxisEvent(AxisEvent axisEvent)
        {
            // Each value is stored under two names, so GetAxis accepts either; for example,
            // "AXIS_X" and "L3D_X" both give the left stick's X value.
            axisStates.get(axisEvent.getGamepadIndex()).put("HAT_AXIS_X", axisEvent.getHatX());
            axisStates.get(axisEvent.getGamepadIndex()).put("HAT_AXIS_Y", axisEvent.getHatY());
            axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_X", axisEvent.getLeft3DX());
            axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_Y", axisEvent.getLeft3DY());
            axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_Z", axisEvent.getRight3DZ());
            axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_RZ", axisEvent.getRight3DRZ());
            axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_L2", axisEvent.getL2());
            axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_R2", axisEvent.getR2());

            axisStates.get(axisEvent.getGamepadIndex()).put("HAT_X", axisEvent.getHatX());
            axisStates.get(axisEvent.getGamepadIndex()).put("HAT_Y", axisEvent.getHatY());
            axisStates.get(axisEvent.getGamepadIndex()).put("L3D_X", axisEvent.getLeft3DX());
            axisStates.get(axisEvent.getGamepadIndex()).put("L3D_Y", axisEvent.getLeft3DY());
            axisStates.get(axisEvent.getGamepadIndex()).put("R3D_Z", axisEvent.getRight3DZ());
            axisStates.get(axisEvent.getGamepadIndex()).put("R3D_RZ", axisEvent.getRight3DRZ());
            axisStates.get(axisEvent.getGamepadIndex()).put("TRIGGERL", axisEvent.getL2());
            axisStates.get(axisEvent.getGamepadIndex()).put("TRIGGERR", axisEvent.getR2());
        }

        @Override
        public void onGamesirStateEvent(StateEvent stateEvent)
        {
            LogUtil.d("hys","onGamesirStateEvent: inputStateusmanager:"+stateEvent.getState());
            // Only states 7 to 12 are logged; any other state falls through with no effect.
            switch (stateEvent.getState())
            {
                case 7:
                    LogUtil.d(GamesirUtil.LOGTAG, "HID 成功连接");
                    break;
                case 8:
                    LogUtil.d(GamesirUtil.LOGTAG, "HID 断开连接");
                    break;
                case 9:
                    LogUtil.d(GamesirUtil.LOGTAG, "SPP 成功连接");
                    break;
                case 10:
                    LogUtil.d(GamesirUtil.LOGTAG, "SPP 断开连接");
                    break;
                case 11:
                    LogUtil.d(GamesirUtil.LOGTAG, "GCM 成功连接");
                    break;
                case 12:
                    LogUtil.d(GamesirUtil.LOGTAG, "GCM 断开连接");
                    break;
            }
        }

        /**
         * Composite button events are ignored and leave the stored state unchanged.
         */
        @Override
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent compositeButtonEvent) {
        }
    }
}
