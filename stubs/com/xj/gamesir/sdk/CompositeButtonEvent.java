// Stand-in for the Gamesir gamepad SDK's CompositeButtonEvent; the project reads nothing from it.
package com.xj.gamesir.sdk;

public class CompositeButtonEvent {
}
