/*
 * Hands a request on and returns the response it gets back.
 */
package com.xy.sdk;

import java.io.IOException;

public interface ChainNext {
    ChainResponse proceed(ChainRequest request) throws IOException;
}
