/*
 * Loads bitmaps from files on one background thread and keeps them in an LRU memory cache sized to
 * an eighth of the VM's maximum heap, measured in bytes. load answers from the cache at once, or
 * marks the request pending, queues it and submits a task that drains the shared queue until
 * empty. A file that cannot be decoded because it is absent triggers one download request per
 * numeric id taken from the key, tracked across instances until clearLoaded.
 */
package com.torrobex.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {

    private ConcurrentLinkedQueue<ImageRequest> pending;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Static, so shared by every instance; clearLoaded resets it.
     */
    private static Set<Integer> loadedIds = new HashSet<Integer>();

    public static interface ImageRequest {

        public String getKey();

        public String getFilePath();

        public void onDownloadNeeded(int ac_id, String fileName);

        public void onLoaded(Bitmap bitmap);

        public void onPending();
    }

    private ExecutorService executor = null;

    public ImageCache() {
        pending = new ConcurrentLinkedQueue<ImageRequest>();
        // Example: a 256 MiB heap of 268435456 bytes gives a cache of 33554432 bytes.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Example: a 100-pixel-wide ARGB_8888 bitmap has 400 row bytes, so 50 rows count
                // as 20000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        executor = Executors.newSingleThreadExecutor();
    }

    public static void clearLoaded() {
        loadedIds.clear();
    }

    public Bitmap getCached(String key) {
        Bitmap bitmap = memoryCache.get(key);

        // A recycled bitmap counts as a miss and is decoded again.
        if ((bitmap != null) && bitmap.isRecycled())
            bitmap = null;

        return bitmap;
    }

    public void load(ImageRequest req) {
        // Only load calls are serialized; LoadTask reads and writes the cache without this lock.
        synchronized (this) {
            Bitmap bitmap = getCached(req.getKey());
            if (bitmap != null)
                req.onLoaded(bitmap);
            else {
                req.onPending();

                pending.add(req);
                executor.execute(new LoadTask());
            }
        }
    }

    class LoadTask implements Runnable {

        @Override
        public void run() {
            ImageRequest acp;
            Bitmap bitmap;
            while ((acp = pending.poll()) != null) {
                try {
                    String key = acp.getKey();
                    // Checked again because an earlier queued request with the same key may
                    // already have been decoded.
                    bitmap = getCached(key);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(acp.getFilePath());
                        if (bitmap != null) {

                            memoryCache.put(key, bitmap);
                        }
                    }

                    if (bitmap != null) {
                        acp.onLoaded(bitmap);
                    } else {
                        File file = new File(acp.getFilePath());
                        if (!file.exists() || !file.isFile()) {
                            // The key must start with a number before its first underscore, e.g.
                            // "42_x" gives 42; other keys throw and are swallowed below. A file
                            // that exists but fails to decode gets no callback.
                            int acId = Integer.parseInt(key.split("_")[0]);
                            if (!loadedIds.contains(acId)) {
                                loadedIds.add(acId);
                                acp.onDownloadNeeded(acId, file.getName());
                            }
                        }
                    }
                } catch (OutOfMemoryError ex) {
                    // fall through
                } catch (Exception ex) {
                    // fall through
                }
            }
        }
    }
}
