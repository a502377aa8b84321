// Stand-in for the Gamesir gamepad SDK's event listener interface.
package com.xj.gamesir.sdk;

public interface IGameSirEventListener {
    void onGamesirButtonEvent(ButtonEvent buttonEvent);

    void onGamesirAxisEvent(AxisEvent axisEvent);

    void onGamesirStateEvent(StateEvent stateEvent);

    void onGamesirCompositeButtonEvent(CompositeButtonEvent compositeButtonEvent);
}
