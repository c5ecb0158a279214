/*
 * Stand-in for the ad SDK's StringHelper: the SDK's hidden strings stay hidden, so decode hands
 * its text back unchanged.
 */
package com.xy.sdk;

final class StringHelper {
    static String decode(String text) {
        return text;
    }
}
