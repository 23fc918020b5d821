/*
 * Keeps one shared loader that fetches each banner URL on a new thread and remembers the decoded
 * bitmap by URL. On the main thread it sets the bitmap into the view and tells the AdManager
 * callback. Later loads of a known URL are set at once from memory.
 */
package images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ads.AdManager;

/**
 * Loads banner images into plain ImageViews and tells the callback which asset has loaded; preload
 * puts an image in Fresco's disk cache.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when a fetch finishes; volatile makes a setCallback from another
     * thread visible there. When it is null, nobody is told.
     */
    private volatile AdManager callback;
    /**
     * Written by loader threads and read by callers, hence a concurrent map; entries are never
     * removed.
     */
    private final Map<String, Bitmap> loaded = new ConcurrentHashMap<>();

    /**
     * synchronized, so two first calls from different threads cannot create two loaders.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setCallback(AdManager callback) {
        this.callback = callback;
    }

    /**
     * Fetches the image on a thread of its own and decodes it with BitmapFactory: Fresco's decoding
     * pipeline needs its native library, which the Robolectric host lacks. The callback hears of an
     * image once, when it has been fetched; a later load of the same image is set from memory, as
     * the callback's ready message makes the ad views load their banner again.
     */
    public void load(final String url, final ImageView view) {
        Bitmap known = loaded.get(url);
        if (known != null) {
            view.setImageBitmap(known);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // A failed fetch ends silently: the view is not changed and the callback is
                    // not told.
                    return;
                }
                // decodeStream gives null when the body is not an image; nothing is cached then.
                if (bitmap == null) {
                    return;
                }
                loaded.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                        // Read once into a local, so a setCallback(null) on another thread cannot
                        // clear it between the check and the call.
                        AdManager c = callback;
                        if (c != null) {
                            c.onAssetLoaded(url);
                        }
                    }
                });
            }
        }, "ImageLoader").start();
    }

    public void preload(String url) {
        // Only fills Fresco's disk cache: nothing is shown and the callback is not told. Fresco
        // must be initialised before this runs.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
    }
}
