/*
 * Plain JUnit checks, with no Android runtime, of HexUtil's byte, int and hex conversions and of
 * the order in which InterceptorChain nests its interceptors.
 */
package com.xy.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HexUtilAndInterceptorChainTest {

    @Test
    public void hexRoundTripsBytes() {
        // Covers both nibble edges and the sign boundary: -128 and -1 print as 80 and ff, and read
        // back as unsigned 128 and 255.
        byte[] bytes = {0, 1, 15, 16, 127, -128, -1};
        String hex = HexUtil.bytesToHex(bytes);
        // Two lowercase digits per byte, with no separators.
        assertEquals("00010f107f80ff", hex);
        int[] values = HexUtil.hexToInts(hex);
        assertArrayEquals(new int[]{0, 1, 15, 16, 127, 128, 255}, values);
        assertEquals(hex, HexUtil.intsToHex(values));
        // Empty input gives null in both directions, not an empty string or array.
        assertNull(HexUtil.bytesToHex(new byte[0]));
        assertNull(HexUtil.hexToInts(""));
    }

    @Test
    public void interceptorsRunInTheOrderTheyWereAddedAroundTheBase() throws IOException {
        final List<String> calls = new ArrayList<String>();
        final ChainResponse response = new ChainResponse() {
        };
        // The base ChainNext runs last, inside every interceptor, and supplies the response.
        InterceptorChain chain = new InterceptorChain(new ChainNext() {
            @Override
            public ChainResponse proceed(ChainRequest request) {
                calls.add("base");
                return response;
            }
        });
        for (final String name : new String[]{"first", "second"}) {
            // Each interceptor logs on the way in, calls next, and logs on the way out.
            chain.addInterceptor(new Interceptor() {
                @Override
                public ChainResponse intercept(ChainRequest request, ChainNext next) throws IOException {
                    calls.add(name + " in");
                    ChainResponse result = next.proceed(request);
                    calls.add(name + " out");
                    return result;
                }
            });
        }
        // The first one added is outermost: first wraps second, which wraps the base, so the "out"
        // steps run in reverse. The base's response comes back unchanged, and the null request is
        // passed through to it.
        assertEquals(response, chain.getChain().proceed(null));
        assertEquals(List.of("first in", "second in", "base", "second out", "first out"), calls);
    }
}
