/*
 * Process-wide image loader. get returns a cached Bitmap at once; otherwise it queues the caller's
 * callback, and the first request for a URL starts a download on a three-thread pool. download
 * decodes the image, moves the URL from loading into cache under the object lock, and posts the
 * waiting callbacks to the main thread.
 */
package com.telrifen.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片懒加载: 内存中有则直接返回, 否则返回null并在后台下载, 下载完成后在主线程回调
 */
public class LazyImageLoader {

    public interface ImageLoaderCallback {
        void refresh(String url, Bitmap bitmap);
    }

    private static LazyImageLoader instance;

    /**
     * Unbounded map: entries stay for the life of the singleton.
     */
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    // 正在下载的url及等待它的回调
    private final HashMap<String, List<ImageLoaderCallback>> loading = new HashMap<String, List<ImageLoaderCallback>>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LazyImageLoader() {
    }

    /**
     * The context argument is not used; the first call creates the one instance.
     */
    public static synchronized LazyImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LazyImageLoader();
        }
        return instance;
    }

    public Bitmap get(String url, ImageLoaderCallback callback) {
        return get(url, callback, false, 0);
    }

    /**
     * @param enlarge 为true时返回缩放成scale*scale的图片; 回调中给的是原图
     */
    public synchronized Bitmap get(final String url, ImageLoaderCallback callback, boolean enlarge, int scale) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            // With enlarge, each hit builds a new scaled copy; for example, scale 96 gives a 96x96
            // bitmap whatever the source aspect.
            return enlarge ? Bitmap.createScaledBitmap(bitmap, scale, scale, true) : bitmap;
        }
        List<ImageLoaderCallback> callbacks = loading.get(url);
        // Only the first request for a URL starts a download. Two gets made before it ends share
        // that download, and both callbacks run.
        if (callbacks == null) {
            callbacks = new ArrayList<ImageLoaderCallback>();
            loading.put(url, callbacks);
            executor.execute(new Runnable() {
                public void run() {
                    download(url);
                }
            });
        }
        callbacks.add(callback);
        return null;
    }

    /**
     * Runs on a pool thread. The lock is held only around the map updates, so get is not blocked
     * during network reads.
     */
    private void download(final String url) {
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(url).openStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final List<ImageLoaderCallback> callbacks;
        synchronized (this) {
            // Removing the waiters and caching in one locked step means a later get either hits
            // the cache or starts a new download.
            callbacks = loading.remove(url);
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        }
        // After an IO failure or an undecodable stream, the waiters are dropped without a call,
        // and the next get for that URL starts over.
        if (bitmap != null) {
            final Bitmap result = bitmap;
            handler.post(new Runnable() {
                public void run() {
                    for (ImageLoaderCallback callback : callbacks) {
                        callback.refresh(url, result);
                    }
                }
            });
        }
    }
}
