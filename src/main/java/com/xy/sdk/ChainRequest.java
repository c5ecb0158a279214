package com.xy.sdk;

/**
 * A request passed along an InterceptorChain; its content is the SDK caller's.
 */
public interface ChainRequest {
}
