/*
 * Takes a request and the next step of the chain, and returns a response.
 */
package com.xy.sdk;

import java.io.IOException;

public interface Interceptor {
    ChainResponse intercept(ChainRequest request, ChainNext next) throws IOException;
}
