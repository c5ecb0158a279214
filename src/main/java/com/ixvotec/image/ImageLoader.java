/*
 * Downloads bitmaps over HTTP on a fixed-size thread pool and hands each result, or null, to a
 * callback through a Handler. requestImage queues a task that runs downloadBitmap on a pool thread
 * and then posts the callback to the given Handler. Network work and decoding therefore stay off
 * the caller's thread, while the callback runs on the Handler's thread. getInstance shares one
 * lazily built loader with a single worker, so its requests run one at a time in submission order.
 */
package com.ixvotec.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /** 线程池数量 */
    private static final int DEFAULT_POOL_SIZE = 1;

    /** 下载图片时，连接超时和读取超时的时间 */
    public static final int TIME_OUT = 1000 * 10;

    private static ImageLoader instance;

    /** 线程池 */
    private ExecutorService executor;

    /** 处理图片加载结果的回调 */
    private Handler handler;

    public ImageLoader() {
        this(DEFAULT_POOL_SIZE);
    }

    public ImageLoader(int poolSize) {
        // new Handler() binds to the Looper of the thread running this constructor, so the default
        // callback thread is whichever thread builds the loader; for the singleton that is the
        // first caller of getInstance.
        this(poolSize, new Handler());
    }

    public ImageLoader(int poolSize, Handler handler) {
        executor = Executors.newFixedThreadPool(poolSize);
        this.handler = handler;
    }

    /**
     * 图片加载结果的回调
     */
    public interface ImageCallback {
        void onImageResponse(Bitmap response);
    }

    /**
     * Returns the decoded bitmap only for an HTTP 200 response. Any other status, any exception
     * (swallowed here) or a body that cannot be decoded ends in null.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        try {
            httpConnection = (HttpURLConnection) new URL(url).openConnection();
            httpConnection.setConnectTimeout(TIME_OUT);
            httpConnection.setReadTimeout(TIME_OUT);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("GET");
            int response = httpConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.getInputStream();
                // The stream is decoded here, before the finally block disconnects and closes it.
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {

        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 单例写法 解决可能的线程安全问题
     */
    public static ImageLoader getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building a loader.
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 获取图片 Bitmap response回调在默认 Handler 所在线程
     * @param url 图片网络地址
     */
    public void requestImage(final String url, final ImageCallback callback) {
        requestImage(url, callback, handler); // 会回调到指定的线程
    }

    /**
     * 获取图片,采用这种方式需要自己处理线程同步的问题
     * @param url 图片网络地址
     * @param handle 在该线程回调
     */
    public void requestImage(final String url, final ImageCallback callback, final Handler handle) {
        // The caller returns at once; the download runs later on the pool, and its result reaches
        // the callback only through a post to handle.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = downloadBitmap(url);
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageResponse(bitmap);
                        }
                    });
                } catch (final Exception e) {
                    // downloadBitmap already turns its own failures into null, so this branch
                    // reports null for any exception not absorbed inside it.
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageResponse(null);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

}
