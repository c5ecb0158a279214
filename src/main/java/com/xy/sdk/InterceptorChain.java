/*
 * Keeps an ordered list of interceptors and a prebuilt chain of ChainNext links that ends at the
 * base interceptor. Each add rebuilds the whole chain under the write lock and publishes it
 * through the volatile field, so getChain needs no lock and a request already running keeps the
 * chain it started with.
 */
package com.xy.sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class InterceptorChain {
    private final ArrayList<Interceptor> interceptors = new ArrayList<Interceptor>();
    private ReentrantReadWriteLock chainLock = new ReentrantReadWriteLock();

    private volatile ChainNext chain;
    private ChainNext baseInterceptor;

    InterceptorChain(ChainNext baseInterceptor) {
        this.baseInterceptor = baseInterceptor;
        chain = baseInterceptor;
    }

    private ChainNext wrapInterceptor(final Interceptor interceptor, final ChainNext next) {
        return new ChainNext() {
            @Override
            public ChainResponse proceed(ChainRequest request) throws IOException {
                return interceptor.intercept(request, next);
            }
        };
    }

    private void rebuildChain() {
        ChainNext newChain = baseInterceptor;
        chainLock.readLock().lock();
        // Wrapping from the end makes the first-added interceptor outermost: after adding A then
        // B, a request passes through A, then B, then the base.
        for (int i = interceptors.size() - 1; i >= 0; i--) {
            newChain = wrapInterceptor(interceptors.get(i), newChain);
        }
        chainLock.readLock().unlock();
        chain = newChain;
    }

    ChainNext getChain() {
        return chain;
    }

    void addInterceptor(Interceptor interceptor) {
        chainLock.writeLock().lock();
        interceptors.add(interceptor);
        rebuildChain();
        chainLock.writeLock().unlock();
    }
}
