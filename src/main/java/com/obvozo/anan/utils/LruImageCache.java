package com.obvozo.anan.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley 图片缓存：内存中保存，并把下载的图片存到 /sdcard/Anan/<fileName>
 */
public class LruImageCache implements ImageLoader.ImageCache {
    private static LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };
    private String fileName;

    private LruImageCache(String fileName) {
        this.fileName = fileName;
    }

    public static LruImageCache instance(String fileName) {
        return new LruImageCache(fileName);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return lruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCache.put(url, bitmap);
        File dir = new File(Environment.getExternalStorageDirectory(), "Anan");
        if (fileName == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, new File(fileName).getName()))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
