/*
 * A callback given a custom event's name and its data string.
 */
package com.xy.sdk;

public interface GlobalListener {
    void on(String customEventName, String data);
}
