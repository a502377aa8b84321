// Stand-in for the Gamesir gamepad SDK's AxisEvent: the hat, stick and trigger values of one pad.
package com.xj.gamesir.sdk;

public class AxisEvent {
    private final int gamepadIndex;
    private final float hatX, hatY, left3DX, left3DY, right3DZ, right3DRZ, l2, r2;

    public AxisEvent(int gamepadIndex, float hatX, float hatY, float left3DX, float left3DY,
            float right3DZ, float right3DRZ, float l2, float r2) {
        this.gamepadIndex = gamepadIndex;
        this.hatX = hatX;
        this.hatY = hatY;
        this.left3DX = left3DX;
        this.left3DY = left3DY;
        this.right3DZ = right3DZ;
        this.right3DRZ = right3DRZ;
        this.l2 = l2;
        this.r2 = r2;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public float getHatX() {
        return hatX;
    }

    public float getHatY() {
        return hatY;
    }

    public float getLeft3DX() {
        return left3DX;
    }

    public float getLeft3DY() {
        return left3DY;
    }

    public float getRight3DZ() {
        return right3DZ;
    }

    public float getRight3DRZ() {
        return right3DRZ;
    }

    public float getL2() {
        return l2;
    }

    public float getR2() {
        return r2;
    }
}
