/*
 * Checks that AdListenerDispatcher delivers no callback at once, defers each one to the main
 * looper, and keeps call order when it delivers. Listeners are dynamic proxies from recorder; each
 * proxy asserts it runs on the main looper and appends to the shared events list.
 * WebViewHelperTest reuses both, and each test that uses the list clears it first.
 */
package com.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdListenerDispatcherTest {
    /**
     * Static and shared between test classes, so stale entries remain unless a test clears the
     * list.
     */
    static final List<String> events = new ArrayList<String>();

    /** A listener of the given type that records each call as "method args...". */
    static <T> T recorder(Class<T> type) {
        // The proxy implements only the given interface. Every call, whatever its name, is
        // recorded and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                StringBuilder event = new StringBuilder(method.getName());
                // args is null for a method without parameters, giving just the name, as in
                // "onLoaded"; with arguments it gives, for example, "onImpressionReceivedError 3
                // timeout".
                for (int i = 0; args != null && i < args.length; i++) {
                    event.append(' ').append(args[i]);
                }
                events.add(event.toString());
                return null;
            }
        }));
    }

    @Test
    public void eventsReachTheirListenersOnTheMainLooper() {
        events.clear();
        AdListenerDispatcher dispatcher = new AdListenerDispatcher();
        dispatcher.setListener(recorder(AdListener.class));
        dispatcher.setGlobalListener(recorder(GlobalListener.class));
        dispatcher.putCustomListener("reward", recorder(CustomListener.class));

        dispatcher.notifyClosed();
        dispatcher.notifyLoaded();
        dispatcher.notifyImpressionError(3, "timeout");
        dispatcher.dispatchCustomEvent("reward", "10");
        // "other" has no custom listener, yet it still appears as "on other x" with the name and
        // value, while "reward" reaches its own listener as "on 10".
        dispatcher.dispatchCustomEvent("other", "x");
        dispatcher.notifyOpened();
        // The expected list has one onClosed after onOpened: the close sent before any open and
        // the repeated close are not delivered.
        dispatcher.notifyClosed();
        dispatcher.notifyClosed();
        // Nothing may arrive before the main looper runs.
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onLoaded", "onImpressionReceivedError 3 timeout", "on 10", "on other x", "onOpened",
                "onClosed"), events);
    }
}
