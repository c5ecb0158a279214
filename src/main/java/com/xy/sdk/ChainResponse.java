package com.xy.sdk;

/**
 * What an InterceptorChain hands back; its content is the SDK caller's.
 */
public interface ChainResponse {
}
