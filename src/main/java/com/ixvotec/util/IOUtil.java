/*
 * Closes a stream or other resource, skipping null and logging an IOException instead of throwing
 * it, so it fits in finally blocks.
 */
package com.ixvotec.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.error("IOUtil", e.toString());
            }
        }
    }
}
