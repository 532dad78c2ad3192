/*
 * Immutable event value: both fields are set once in the constructor and then only read by bus
 * subscribers.
 */
package com.privolor.livewallpaper.events;

/**
 * Posted on the event bus when a download dialog goes away; downloaded tells whether its content
 * was unpacked.
 */
public class DialogDissmisedEvent {
    public final boolean downloaded;
    /**
     * Tells subscribers which content's dialog closed.
     */
    public final String shortName;

    public DialogDissmisedEvent(boolean downloaded, String shortName) {
        this.downloaded = downloaded;
        this.shortName = shortName;
    }
}
