/*
 * Hands out EventBus's default instance, so every poster and subscriber in the process meets on
 * one bus.
 */
package com.privolor.keyboard.theme;

import org.greenrobot.eventbus.EventBus;

/**
 * The process-wide event bus.
 */
public class GlobalEventBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
