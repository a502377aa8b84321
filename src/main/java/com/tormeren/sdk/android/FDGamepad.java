/*
 * Connects an Android app to a Bluetooth LE gamepad, keeps its button, d-pad and stick objects in
 * step with the pad's notification packets, and reports changes to optional listeners.
 * connectGamepad chooses a path. If a bonded device has a matching name, it asks the input-device
 * profile proxy for a connected pad; otherwise it runs an LE scan that stops itself after 8
 * seconds. Both paths end in connectGatt with mGattCallback. After services are discovered,
 * enableTXNotification subscribes to the TX characteristic and starts a heartbeat thread that
 * makes up to five writes one second apart. Each packet goes through onUpdateKeyValue into
 * updateKey and updateJoystick. Connection state is held in mConnectionState, isX9Connected and
 * isUartEnable, which the Looper handlers, worker threads and GATT callbacks all read and write.
 */
package com.tormeren.sdk.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Set;

/**
 * Construct this on a thread that has a Looper, normally the UI thread. Every Handler field uses
 * the no-argument constructor, which binds to the Looper of the current thread, so toasts,
 * connects and delayed steps all run there.
 */
public class FDGamepad {

    /**
     * Used as the Context for the system service lookup, toasts, connectGatt and the profile proxy
     * request.
     */
    private Activity mActivity = null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set to true only in onConnectionStateChange, and only once the gatt object is known.
     * disconnectBlueTooth and close clear it. It gates connectGamepad, the scan thread, the scan
     * callback and the connect handler.
     */
    private boolean isX9Connected = false;
    /**
     * Runs posted work on the constructing thread: the delayed notification enable and the manual
     * disconnect.
     */
    private Handler mEventHandler = new Handler();
    /**
     * Assigned from the return value of connectGatt and set back to null only in close.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address of the last connectGatt call. A new request for the same address, while
     * mBluetoothGatt is still open, reuses that object through connect() instead of creating a new
     * one.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Holds BluetoothProfile STATE_* values.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set to true once enableTXNotification has queued the CCCD write. Heartbeat writes need it,
     * and while it is true connectGamepad does nothing.
     */
    private boolean isUartEnable = false;
    /**
     * Three-byte buffer reused for every heartbeat write. sendCommandUART fills it just before
     * each send.
     */
    private byte[] hb_buf = new byte[3];
    /**
     * showMessage can be called from GATT binder threads or worker threads. Routing the text
     * through this Handler makes the Toast appear on the constructing thread. A message with a
     * null obj shows nothing.
     */
    private Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Set by destroyBleClient and never cleared. A heartbeat loop exits at its next check, and any
     * heartbeat thread started later ends without sending.
     */
    private boolean isFinish = false;

    /**
     * Gets one empty message per heartbeat tick from the worker thread, so sendCommandUART and its
     * GATT write run on the Looper thread.
     */
    public Handler mCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendCommandUART();
        }
    };

    /**
     * 搜索连接手柄
     */
    public FDEventStateListener valueChangedHandler;

    /**
     * 键值变化处理器
     */
    public FDEventButtonListener buttonEventHandler;

    /**
     * 摇杆变化处理器
     */
    public FDEventAxisListener axisEventHandler;

    /**
     * 构造函数
     * @param pActivity 需要传入用户的主界面
     */
    public FDGamepad(Activity pActivity) {
        // Must be assigned before initBleClient, which reads the Bluetooth system service through
        // it.
        mActivity = pActivity;
        initGamepad();
        initBleClient();
    }

    /**
     * 开始连接手柄
     */
    public void connectGamepad() {
        // JELLY_BEAN_MR2 (API 18) is the level where BluetoothGatt and startLeScan became
        // available, so older systems get a toast and a false result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            showMessage("系统不支持");
            if (valueChangedHandler != null) {
                valueChangedHandler.valueChangedHandler(false);
            }
            return;
        }
        // The adapter is null when the device has no Bluetooth service or adapter; the listener is
        // told false.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() returns before the radio is on, so this call reports false. The caller
                // has to call connectGamepad again once Bluetooth is up.
                mBluetoothAdapter.enable();
                showMessage("正在开启蓝牙，请稍后再试");
                if (valueChangedHandler != null) {
                    valueChangedHandler.valueChangedHandler(false);
                }
            } else {
                // When already connected, or when notifications are already on, the call does
                // nothing and no listener callback is made.
                if (!isX9Connected && !isUartEnable) {
                    // A bonded device with a matching name leads to the profile proxy lookup.
                    // Otherwise an LE scan is started.
                    if (checkBondConnected()) {
                        getProfileProxy();
                    } else {
                        scanBleDevice();
                    }
                }
            }
        } else {
            if (valueChangedHandler != null) {
                valueChangedHandler.valueChangedHandler(false);
            }
        }
    }

    /**
     * 断开手柄连接
     */
    public void disconnectGamepad() {
        // Posts the disconnect to mEventHandler, unlike destroyBleClient, which disconnects at
        // once on the calling thread.
        disconnectBleClient();
    }

    /**
     * 手柄键值初始化
     */
    public void initGamepad() {
        buttonThumbL = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_THUMBL);
        buttonThumbR = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_THUMBR);
        buttonSelect = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_SELECT);
        buttonStart = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_START);
        buttonA = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_A);
        buttonB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_B);
        buttonX = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_X);
        buttonY = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_Y);
        buttonLT = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_LT);
        buttonRT = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_RT);
        buttonLB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_LB);
        buttonRB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_RB);
        buttonBack = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_BACK);
        buttonMenu = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_MENU);
        buttonHome = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_HOME);
        buttonC = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_C);
        buttonZ = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_Z);
        buttonM1 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M1);
        buttonM2 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M2);
        buttonM3 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M3);
        buttonM4 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M4);
        dpad = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_CROSS_KEY);
        leftStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_L);
        rightStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_R);
    }

    /**
     * 需在应用退出时调用
     */
    public void onDestroy() {
        // Disconnects synchronously and stops any running heartbeat loop.
        destroyBleClient();
    }

    /**
     * Can be called from any thread. The what value is never read by mToastHandler.
     */
    private void showMessage(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = 0;
        mToastHandler.sendMessage(msg);
    }

    /**
     * 初始化BLE
     */
    public void initBleClient() {
        // If either the service or its adapter is absent, mBluetoothAdapter stays null, and
        // connectGamepad then only reports false.
        final BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return;
            }
        }
    }

    /**
     * 释放BLE
     */
    public void destroyBleClient() {
        // isFinish is set after the disconnect request, so a heartbeat tick that is already queued
        // finds isX9Connected false and sends nothing.
        disconnectBlueTooth();
        isFinish = true;
    }

    /**
     * The worker thread sleeps one second and then queues one message to mCommandHandler.
     * commandIndex is only decremented on the Looper thread, inside sendCommandUART. With the link
     * up, the loop ends after five sends, about five seconds after it started.
     */
    private void sendHeartBeatData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isFinish && commandIndex > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCommandHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 断开BLE，手动调用
     */
    public void disconnectBleClient() {
        // Queues the disconnect on the constructing thread, so it runs after any work already
        // posted there.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                disconnectBlueTooth();
            }
        });
    }

    /**
     * Lowercases the name and matches two fixed prefixes or the suffix "fdm". For example "Pad
     * FDM" becomes "pad fdm" and matches by suffix. A null name, which Android returns when the
     * device name is unknown, gives false.
     */
    private boolean isFDMDevice(String name) {
        return (null != name) && (name.toLowerCase().startsWith("feizhi")
                || name.toLowerCase().startsWith("tormeren")
                || name.toLowerCase().endsWith("fdm"));
    }

    /**
     * 开始扫描手柄，自动连接手柄
     */
    public void scanBleDevice() {
        // The state check runs on a new thread. Starting the scan from there schedules its timeout
        // through mBleScanHandler, which still runs on the Looper thread.
        if (mBluetoothAdapter != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the thread, because a connection may have started
                    // between the call and the moment the thread runs.
                    if (!isX9Connected && mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        scanBluetoothRemoteDevices();
                    }
                }
            }).start();
        }
    }

    /**
     * 停止扫描
     */
    public void cancelScanRemoteDevice() {
        stopScanBlueToothDevices();
    }

    /**
     * Any exception from the adapter is printed and treated as disabled, so
     * stopScanBlueToothDevices becomes a no-op.
     */
    private boolean checkBleEnable() {
        boolean result = false;
        try {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only called after the adapter has been checked for null. The 8000 ms timeout is queued
     * together with each scan start, so every scan ends on its own if no pad is found.
     */
    private void scanBluetoothRemoteDevices() {
        if (!mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mBleScanHandler.postDelayed(mStopScanRunable, 8000);
        }
    }

    /**
     * Removing the pending timeout stops mStopScanRunable from later telling the listener false
     * after a pad was found.
     */
    private void stopScanBlueToothDevices() {
        if (checkBleEnable()) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBleScanHandler.removeCallbacks(mStopScanRunable);
        }
    }

    /**
     * Finds the first byte equal to 1 and tests bits 0 and 1 of the byte after it. Example: {2, 1,
     * 6, ...} has 1 at index 1, the next byte is 6, and 6 & 2 is nonzero, so the result is true.
     * With no 1 found, i ends at length + 1; with 1 as the last byte, i equals length. Both give
     * false, as do null and empty records.
     */
    private boolean checkRemoteDeviceReady(byte[] scanRecord) {
        boolean result = false;
        if (scanRecord != null) {
            int i;
            for (i = 0; i < scanRecord.length; i++) {
                if (scanRecord[i] == 1) {
                    break;
                }
            }
            i++;
            if (i < scanRecord.length) {
                int value = scanRecord[i];
                if ((value & 1) > 0 || (value & 2) > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The 8-second scan timeout is posted to this handler's queue, so mStopScanRunable runs on the
     * constructing thread.
     */
    private Handler mBleScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scanBluetoothRemoteDevices();
        }
    };

    /**
     * Reached only when the scan found no usable pad within 8 seconds. It tells the listener false
     * and then stops the scan.
     */
    private Runnable mStopScanRunable = new Runnable() {
        @Override
        public void run() {
            if (valueChangedHandler != null) {
                valueChangedHandler.valueChangedHandler(false);
            }
            stopScanBlueToothDevices();
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan is stopped before the hand-off. The connect is posted to
            // mHandlerRemoteConnect so connectGatt runs on the owner thread.
            if (device != null && isFDMDevice(device.getName()) && !isX9Connected && mConnectionState != BluetoothProfile.STATE_CONNECTING) {
                // Adverts that fail the readiness test are ignored and the scan keeps running
                // until the timeout.
                if (checkRemoteDeviceReady(scanRecord)) {
                    stopScanBlueToothDevices();
                    Message msg = new Message();
                    msg.obj = device;
                    mHandlerRemoteConnect.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Several scan results can be queued before the scan actually stops. connectBlueTooth sets
     * STATE_CONNECTING synchronously, so after the first connect the state check here drops the
     * rest.
     */
    private Handler mHandlerRemoteConnect = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof BluetoothDevice && !isX9Connected && mConnectionState != BluetoothProfile.STATE_CONNECTING) {
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                connectBlueTooth(device.getAddress());
            }
        }
    };

    /**
     * Packet layout read here: bytes 0 to 3 are the four stick axes, bytes 4, 5, 8 and 9 are
     * button bitmasks, and bytes 11 to 13 go to updateMotion. Bytes 6, 7 and 10 are not read.
     * Packets shorter than 14 bytes are dropped whole. This runs on the GATT binder thread, so
     * listeners are called from that thread.
     */
    private void onUpdateKeyValue(byte[] gdata) {
        if (gdata.length < 14) {
            return;
        }
        // Masking with 0xFF turns Java's signed byte into 0 to 255, so -1 becomes 255.
        int byte4 = gdata[4] & 0xFF;
        int byte5 = gdata[5] & 0xFF;
        int byte8 = gdata[8] & 0xFF;
        int byte9 = gdata[9] & 0xFF;

        updateKey(byte4, byte5, byte8, byte9);

        int leftx = gdata[0] & 0xFF;
        int lefty = gdata[1] & 0xFF;
        int rightx = gdata[2] & 0xFF;
        int righty = gdata[3] & 0xFF;

        updateJoystick(leftx, lefty, rightx, righty);

        int gyroX = gdata[11] & 0xFF;
        int gyroY = gdata[12] & 0xFF;
        int gyroZ = gdata[13] & 0xFF;

        updateMotion(gyroX, gyroY, gyroZ);
    }

    /**
     * Number of heartbeat writes still allowed. enableTXNotification sets it back to 5 on each new
     * subscription.
     */
    private int commandIndex = 5;
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Twenty waits of 20 ms bound the wait to about 400 ms.
                int timeout_cnt = 20;
                // connectGatt may not have returned the gatt object yet
                while (mBluetoothGatt == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeout_cnt--;
                    if (timeout_cnt <= 0) {
                        break;
                    }
                }
                // If the gatt object is still unknown after the wait, nothing changes. The state
                // stays CONNECTING and no listener call is made.
                if (mBluetoothGatt != null) {
                    mConnectionState = BluetoothProfile.STATE_CONNECTED;
                    // Service discovery completes in onServicesDiscovered, which starts the
                    // notification setup.
                    mBluetoothGatt.discoverServices();
                    // The listener hears true before notifications are enabled, so input starts
                    // only after the delayed enableTXNotification has run.
                    isX9Connected = true;
                    if (valueChangedHandler != null) {
                        valueChangedHandler.valueChangedHandler(true);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close releases the gatt object and clears the stored address, so the next
                // connect goes through a fresh connectGatt.
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                close();
                if (valueChangedHandler != null) {
                    valueChangedHandler.valueChangedHandler(false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The notification setup is posted to mEventHandler with a 100 ms delay, so it runs on
            // the Looper thread. Any other status leaves the link connected without notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableTXNotification();
                    }
                }, 100);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification, whatever its characteristic, is parsed as an input packet.
            onUpdateKeyValue(characteristic.getValue());
        }
    };

    /**
     * 左键
     */
    public FDGamepadButton buttonThumbL;

    /**
     * 右键
     */
    public FDGamepadButton buttonThumbR;

    /**
     * Back键
     */
    public FDGamepadButton buttonSelect;

    /**
     * Start键
     */
    public FDGamepadButton buttonStart;

    /**
     * A键
     */
    public FDGamepadButton buttonA;

    /**
     * B键
     */
    public FDGamepadButton buttonB;

    /**
     * X键
     */
    public FDGamepadButton buttonX;

    /**
     * Y键
     */
    public FDGamepadButton buttonY;

    /**
     * LT键
     */
    public FDGamepadButton buttonLT;

    /**
     * RT键
     */
    public FDGamepadButton buttonRT;

    /**
     * LB键
     */
    public FDGamepadButton buttonLB;

    /**
     * RB键
     */
    public FDGamepadButton buttonRB;

    /**
     * back键
     */
    public FDGamepadButton buttonBack;

    /**
     * menu键
     */
    public FDGamepadButton buttonMenu;

    /**
     * home键
     */
    public FDGamepadButton buttonHome;

    /**
     * C键
     */
    public FDGamepadButton buttonC;

    /**
     * Z键
     */
    public FDGamepadButton buttonZ;

    /**
     * M1键
     */
    public FDGamepadButton buttonM1;

    /**
     * M2键
     */
    public FDGamepadButton buttonM2;

    /**
     * M3键
     */
    public FDGamepadButton buttonM3;

    /**
     * M4键
     */
    public FDGamepadButton buttonM4;

    /**
     * 十字键
     */
    public FDGamepadDirectionPad dpad;

    /**
     * 左摇杆
     */
    public FDGamepadDirectionPad leftStick;

    /**
     * 右摇杆
     */
    public FDGamepadDirectionPad rightStick;


    /**
     * Edge-triggered decoding of 25 bits. A button's listener is called only when its bit
     * disagrees with that element's current pressed field, with value 1 and true on press and 0
     * and false on release. Example: state4 = 0x11 presses d-pad up (0x01) and A (0x10) together.
     * Unmapped bits, 0x02, 0x04, 0x20, 0x40 and 0x80 of state8 and 0x40 and 0x80 of state9, are
     * ignored.
     */
    private void updateKey(int state4, int state5, int state8, int state9) {
        state5 &= 0xFF;
        state4 &= 0xFF;
        // state5 holds all eight of its bits: LT 0x10, LB 0x04, RT 0x20, RB 0x08, Y 0x01, Start
        // 0x02, right thumb 0x80 and left thumb 0x40.
        if ((state5 & 0x10) != 0) {
            if (!buttonLT.pressed) {
                buttonLT.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonLT, 1, true);
                }
            }
        } else {
            if (buttonLT.pressed) {
                buttonLT.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonLT, 0, false);
                }
            }
        }
        if ((state5 & 0x04) != 0) {
            if (!buttonLB.pressed) {
                buttonLB.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonLB, 1, true);
                }
            }
        } else {
            if (buttonLB.pressed) {
                buttonLB.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonLB, 0, false);
                }
            }
        }
        if ((state5 & 0x20) != 0) {
            if (!buttonRT.pressed) {
                buttonRT.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonRT, 1, true);
                }
            }
        } else {
            if (buttonRT.pressed) {
                buttonRT.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonRT, 0, false);
                }
            }
        }

        if ((state5 & 0x08) != 0) {
            if (!buttonRB.pressed) {
                buttonRB.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonRB, 1, true);
                }
            }
        } else {
            if (buttonRB.pressed) {
                buttonRB.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonRB, 0, false);
                }
            }
        }

        // The low nibble of state4 is the d-pad: up 0x01, right 0x02, down 0x04, left 0x08. Each
        // direction is reported as its own button, so diagonals press two at once.
        if ((state4 & 0x01) != 0) {
            if (!dpad.up.pressed) {
                dpad.up.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.up, 1, true);
                }
            }
        } else {
            if (dpad.up.pressed) {
                dpad.up.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.up, 0, false);
                }
            }
        }
        if ((state4 & 0x08) != 0) {
            if (!dpad.left.pressed) {
                dpad.left.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.left, 1, true);
                }
            }
        } else {
            if (dpad.left.pressed) {
                dpad.left.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.left, 0, false);
                }
            }
        }
        if ((state4 & 0x02) != 0) {
            if (!dpad.right.pressed) {
                dpad.right.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.right, 1, true);
                }
            }
        } else {
            if (dpad.right.pressed) {
                dpad.right.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.right, 0, false);
                }
            }
        }
        if ((state4 & 0x04) != 0) {
            if (!dpad.down.pressed) {
                dpad.down.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.down, 1, true);
                }
            }
        } else {
            if (dpad.down.pressed) {
                dpad.down.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(dpad.down, 0, false);
                }
            }
        }

        if ((state5 & 0x01) != 0) {
            if (!buttonY.pressed) {
                buttonY.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonY, 1, true);
                }
            }
        } else {
            if (buttonY.pressed) {
                buttonY.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonY, 0, false);
                }
            }
        }
        // The high nibble of state4 holds the face buttons: A 0x10, B 0x20, Select 0x40, X 0x80.
        if ((state4 & 0x80) != 0) {
            if (!buttonX.pressed) {
                buttonX.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonX, 1, true);
                }
            }
        } else {
            if (buttonX.pressed) {
                buttonX.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonX, 0, false);
                }
            }
        }
        if ((state4 & 0x10) != 0) {
            if (!buttonA.pressed) {
                buttonA.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonA, 1, true);
                }
            }
        } else {
            if (buttonA.pressed) {
                buttonA.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonA, 0, false);
                }
            }
        }
        if ((state4 & 0x20) != 0) {
            if (!buttonB.pressed) {
                buttonB.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonB, 1, true);
                }
            }
        } else {
            if (buttonB.pressed) {
                buttonB.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonB, 0, false);
                }
            }
        }
        if ((state4 & 0x40) != 0) {
            if (!buttonSelect.pressed) {
                buttonSelect.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonSelect, 1, true);
                }
            }
        } else {
            if (buttonSelect.pressed) {
                buttonSelect.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonSelect, 0, false);
                }
            }
        }
        if ((state5 & 0x02) != 0) {
            if (!buttonStart.pressed) {
                buttonStart.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonStart, 1, true);
                }
            }
        } else {
            if (buttonStart.pressed) {
                buttonStart.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonStart, 0, false);
                }
            }
        }

        if ((state5 & 0x80) != 0) {
            if (!buttonThumbR.pressed) {
                buttonThumbR.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonThumbR, 1, true);
                }
            }
        } else {
            if (buttonThumbR.pressed) {
                buttonThumbR.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonThumbR, 0, false);
                }
            }
        }
        if ((state5 & 0x40) != 0) {
            if (!buttonThumbL.pressed) {
                buttonThumbL.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonThumbL, 1, true);
                }
            }
        } else {
            if (buttonThumbL.pressed) {
                buttonThumbL.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonThumbL, 0, false);
                }
            }
        }

        // state8 only carries Menu 0x01, Home 0x08 and Back 0x10.
        state8 &= 0xFF;
        if ((state8 & 0x10) != 0) {
            if (!buttonBack.pressed) {
                buttonBack.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonBack, 1, true);
                }
            }
        } else {
            if (buttonBack.pressed) {
                buttonBack.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonBack, 0, false);
                }
            }
        }
        if ((state8 & 0x08) != 0) {
            if (!buttonHome.pressed) {
                buttonHome.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonHome, 1, true);
                }
            }
        } else {
            if (buttonHome.pressed) {
                buttonHome.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonHome, 0, false);
                }
            }
        }
        if ((state8 & 0x01) != 0) {
            if (!buttonMenu.pressed) {
                buttonMenu.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonMenu, 1, true);
                }
            }
        } else {
            if (buttonMenu.pressed) {
                buttonMenu.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonMenu, 0, false);
                }
            }
        }

        // state9 carries C 0x01, Z 0x02 and M1 to M4 at 0x04, 0x08, 0x10 and 0x20.
        state9 &= 0xFF;

        if ((state9 & 0x01) != 0) {
            if (!buttonC.pressed) {
                buttonC.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonC, 1, true);
                }
            }
        } else {
            if (buttonC.pressed) {
                buttonC.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonC, 0, false);
                }
            }
        }

        if ((state9 & 0x02) != 0) {
            if (!buttonZ.pressed) {
                buttonZ.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonZ, 1, true);
                }
            }
        } else {
            if (buttonZ.pressed) {
                buttonZ.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonZ, 0, false);
                }
            }
        }

        if ((state9 & 0x04) != 0) {
            if (!buttonM1.pressed) {
                buttonM1.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM1, 1, true);
                }
            }
        } else {
            if (buttonM1.pressed) {
                buttonM1.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM1, 0, false);
                }
            }
        }

        if ((state9 & 0x08) != 0) {
            if (!buttonM2.pressed) {
                buttonM2.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM2, 1, true);
                }
            }
        } else {
            if (buttonM2.pressed) {
                buttonM2.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM2, 0, false);
                }
            }
        }

        if ((state9 & 0x10) != 0) {
            if (!buttonM3.pressed) {
                buttonM3.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM3, 1, true);
                }
            }
        } else {
            if (buttonM3.pressed) {
                buttonM3.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM3, 0, false);
                }
            }
        }

        if ((state9 & 0x20) != 0) {
            if (!buttonM4.pressed) {
                buttonM4.onValueChanged(1, true);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM4, 1, true);
                }
            }
        } else {
            if (buttonM4.pressed) {
                buttonM4.onValueChanged(0, false);
                if (buttonEventHandler != null) {
                    buttonEventHandler.buttonChangedHandler(buttonM4, 0, false);
                }
            }
        }

    }

    /**
     * Radial dead zone in raw units around the centre. A stick closer than this to 128,128 reports
     * 0,0.
     */
    private static final int JOYSTICK_XY_BLE_THREDHOLD = 20;

    /**
     * Worked example: raw x 228 and y 128 centre to 100 and 0, giving radius 100. Then (80 × 100)
     * / 100 = 80, times 1.4 is 112, divided by 128 is 0.875. Full raw 255 gives 127, then (107 ×
     * 127) / 127 = 107, times 1.4 is 149.8, truncated to 149, clamped to 127, so 0.992. Both
     * sticks are reported on every packet, even when unchanged.
     */
    private void updateJoystick(int stickLeftX, int stickLeftY, int stickRightX, int stickRightY) {
        stickLeftX &= 0xFF;
        stickLeftY &= 0xFF;
        stickRightX &= 0xFF;
        stickRightY &= 0xFF;

        stickLeftX -= 128;
        stickLeftY -= 128;
        stickRightX -= 128;
        stickRightY -= 128;

        float lx = 0;
        float ly = 0;
        float rx = 0;
        float ry = 0;

        // The dead zone is subtracted from the radius rather than from each axis, which keeps the
        // stick's direction and removes the jump at the zone edge.
        int radius = (int) (Math.sqrt(stickLeftX * stickLeftX + stickLeftY * stickLeftY));
        if (radius > JOYSTICK_XY_BLE_THREDHOLD) {
            // The products and division here are int arithmetic, truncated before the result
            // becomes a float, so -108.5 would already be -108.
            lx = (radius - JOYSTICK_XY_BLE_THREDHOLD) * stickLeftX / radius;
            ly = (radius - JOYSTICK_XY_BLE_THREDHOLD) * stickLeftY / radius;
            lx *= 1.4f;
            ly *= 1.4f;
        }
        // The 1.4 gain can push values past 127, for example 149 at full travel; the clamp caps
        // the outer ring.
        lx = int2byte((int) (lx));
        ly = int2byte((int) (ly));

        radius = (int) (Math.sqrt(stickRightX * stickRightX + stickRightY * stickRightY));
        if (radius > JOYSTICK_XY_BLE_THREDHOLD) {
            rx = (radius - JOYSTICK_XY_BLE_THREDHOLD) * stickRightX / radius;
            ry = (radius - JOYSTICK_XY_BLE_THREDHOLD) * stickRightY / radius;
            rx *= 1.4f;
            ry *= 1.4f;
        }
        rx = int2byte((int) rx);
        ry = int2byte((int) ry);

        // Dividing by 128 maps the clamped range into -127/128 to 127/128, just under plus or
        // minus 1.
        lx /= 128;
        ly /= 128;
        leftStick.onValueChanged(lx, ly);
        if (axisEventHandler != null) {
            axisEventHandler.axisChangedHandler(leftStick, lx, ly);
        }

        rx /= 128;
        ry /= 128;
        rightStick.onValueChanged(rx, ry);
        if (axisEventHandler != null) {
            axisEventHandler.axisChangedHandler(rightStick, rx, ry);
        }
    }

    /**
     * Clamps to the symmetric range ±127: 149 becomes 127, -151 becomes -127, and 50 is unchanged,
     * so -128 is never produced.
     */
    private int int2byte(int data) {
        if (Math.abs(data) > 127) {
            if (data > 0) {
                data = 127;
            } else {
                data = -127;
            }
        }

        return data;
    }

    private void updateMotion(int gyroX, int gyroY, int gyroZ) {
    }

    /**
     * Checks only the bonded (paired) list, not whether a pad is connected. The first bonded
     * device with a matching name gives true. mBluetoothAdapter must be non-null; connectGamepad
     * checks that before calling.
     */
    public boolean checkBondConnected()  {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0)
        {
            for(BluetoothDevice bluetoothDevice: pairedDevices)
            {
                if(bluetoothDevice != null) {
                    String name = bluetoothDevice.getName();
                    if (isFDMDevice(name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * -1 means no profile proxy is held; closeProxy uses this together with the null mProxy.
     */
    public int   mProfile = -1;//bluetoothProfile
    public BluetoothProfile  mProxy      = null;

    /**
     * No-op when nothing is held, so calling it twice is harmless.
     */
    public void closeProxy() {
        if (mProfile >= 0 && mProxy != null) {
            mBluetoothAdapter.closeProfileProxy(mProfile, mProxy);
            mProfile = -1;
            mProxy = null;
        }
    }

    public void getProfileProxy() {
        // The proxy arrives asynchronously in onServiceConnected. The first connected device with
        // a matching name is used, and the proxy is released right after the connect request.
        // With no such device connected, the proxy is released and a scan is started.
        mBluetoothAdapter.getProfileProxy(mActivity, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Stored so closeProxy can release this proxy on every exit path below.
                mProfile = profile;
                mProxy = proxy;
                if (proxy.getConnectedDevices().size() > 0)  {
                    for (BluetoothDevice bluetoothDevice: proxy.getConnectedDevices()) {
                        String name = bluetoothDevice.getName();
                        if (isFDMDevice(name)) {
                            // Connects with the device object from the proxy instead of looking it
                            // up by address.
                            connectBlueTooth(bluetoothDevice, bluetoothDevice.getAddress());

                            closeProxy();
                            return;
                        }
                    }
                    // Devices are connected to the profile but none has a matching name, so the
                    // scan path is used instead.
                    closeProxy();
                    scanBleDevice();
                } else {
                    closeProxy();
                    scanBleDevice();
                }

            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, 4); // input device (HID) profile
    }

    /**
     * Runs on the Looper thread once per heartbeat tick. commandIndex is only decremented when
     * connected with notifications on, so ticks that arrive while the link is not ready are not
     * counted among the five sends.
     */
    private void sendCommandUART() {
        if (isX9Connected && isUartEnable) {
            if (commandIndex > 0) {
                commandIndex--;
                hb_buf[0] = (byte) 0xac;
                hb_buf[1] = (byte) 0xef;
                hb_buf[2] = (byte) 0x00;
                sendDataToBlueTooth(hb_buf);
            }
        }
    }

    /**
     * A missing service or characteristic shows a toast and ends the connection instead of
     * writing. Calls made before the subscription is set up do nothing.
     */
    private void sendDataToBlueTooth(byte[] value) {
        if (mBluetoothGatt != null && isUartEnable) {
            BluetoothGattService RxService = mBluetoothGatt.getService(FDConst.RX_SERVICE_UUID);
            if (RxService == null) {
                showMessage("Rx service not found!");
                disconnectBlueTooth();
                return;
            }
            BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(FDConst.RX_CHAR_UUID);
            if (RxChar == null) {
                showMessage("Rx charateristic not found!");
                disconnectBlueTooth();
                return;
            }
            RxChar.setValue(value);
            mBluetoothGatt.writeCharacteristic(RxChar);
        }
    }

    /**
     * Has two paths. If the address equals the stored one and the gatt object is still open, it
     * reconnects through connect(). Otherwise it looks the device up by address and opens a new
     * connectGatt. Both paths set STATE_CONNECTING at once, so scan results and queued connects
     * that arrive later are dropped.
     */
    private boolean connectBlueTooth(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            } else {
                showMessage("手柄连接失败");
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            showMessage("手柄连接失败");
            return false;
        }
        // Connect to GATT server.
        mBluetoothGatt = device.connectGatt(mActivity, false, mGattCallback);

        // These are written after connectGatt returns, while the GATT callback may already be
        // running; this is why onConnectionStateChange waits for mBluetoothGatt.
        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /**
     * Same logic as the address-only overload, but it uses the given device directly. The address
     * is only used for the reuse test and to be stored.
     */
    public boolean connectBlueTooth(BluetoothDevice device, String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            } else {
                showMessage("手柄连接失败");
                return false;
            }
        }

        if (device == null) {
            showMessage("手柄连接失败");
            return false;
        }
        // Connect to GATT server.
        mBluetoothGatt = device.connectGatt(mActivity, false, mGattCallback);

        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /**
     * Requests the disconnect but keeps the gatt object and address; close runs later, when the
     * callback reports STATE_DISCONNECTED. The flags are cleared right away, so heartbeat sends
     * stop and connectGamepad can start a new attempt.
     */
    public void disconnectBlueTooth() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        isX9Connected = false;
        isUartEnable = false;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Only acts when a gatt object exists, so a second call is a no-op.
     */
    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothDeviceAddress = null;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            isX9Connected = false;
            isUartEnable = false;
        }
    }

    /**
     * Both steps are needed. setCharacteristicNotification only routes notifications locally, and
     * the pad starts sending them only after its CCCD descriptor is written with
     * ENABLE_NOTIFICATION_VALUE. The TX characteristic is looked up inside the service found by
     * RX_SERVICE_UUID.
     */
    private void enableTXNotification() {
        if (mBluetoothGatt != null) {
            BluetoothGattService RxService = mBluetoothGatt.getService(FDConst.RX_SERVICE_UUID);
            if (RxService == null) {
                showMessage("手柄连接出错");
                disconnectBlueTooth();
                return;
            }
            BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(FDConst.TX_CHAR_UUID);
            if (TxChar == null) {
                showMessage("手柄连接出错");
                disconnectBlueTooth();
                return;
            }
            mBluetoothGatt.setCharacteristicNotification(TxChar, true);

            BluetoothGattDescriptor descriptor = TxChar.getDescriptor(FDConst.CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            // Set as soon as the descriptor write is queued, without waiting for
            // onDescriptorWrite. The counter reset to 5 is done before the heartbeat thread
            // starts, so that thread's loop condition sees the fresh count.
            isUartEnable = true;
            commandIndex = 5;
            sendHeartBeatData();
        }
    }
}
