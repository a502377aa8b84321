// Stand-in for the Naver PLUG SDK's EventBus: one process-wide Otto bus, usable from any thread.
package com.naver.plug.cafe.util.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBus {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static void post(Object event) {
        bus.post(event);
    }

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

}
