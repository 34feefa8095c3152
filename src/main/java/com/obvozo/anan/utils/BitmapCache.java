package com.obvozo.anan.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static BitmapCache cache;
    private LruCache<String, Bitmap> lruCache;

    private BitmapCache() {
        lruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized BitmapCache instance() {
        if (cache == null) {
            cache = new BitmapCache();
        }
        return cache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return lruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCache.put(url, bitmap);
    }
}
