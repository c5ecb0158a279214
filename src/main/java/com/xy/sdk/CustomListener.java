/*
 * A callback taking one string of data.
 */
package com.xy.sdk;

public interface CustomListener {
    void on(String data);
}
