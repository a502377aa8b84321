// Stand-in for the Gamesir gamepad SDK's StateEvent: a link state code.
package com.xj.gamesir.sdk;

public class StateEvent {
    private final int state;

    public StateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
