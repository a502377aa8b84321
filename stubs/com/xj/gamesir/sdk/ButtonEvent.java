// Stand-in for the Gamesir gamepad SDK's ButtonEvent: a key code, its action and the pad index.
package com.xj.gamesir.sdk;

public class ButtonEvent {
    private final int gamepadIndex;
    private final int keyCode;
    private final int action;

    public ButtonEvent(int gamepadIndex, int keyCode, int action) {
        this.gamepadIndex = gamepadIndex;
        this.keyCode = keyCode;
        this.action = action;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }
}
