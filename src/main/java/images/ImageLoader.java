package images;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import app.ads.AdManager;

/**
 * Loads banner images through Fresco's pipeline into plain ImageViews and tells the callback
 * which asset has loaded.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AdManager callback;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setCallback(AdManager callback) {
        this.callback = callback;
    }

    public void load(final String url, final ImageView view) {
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), null);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(copy);
                        AdManager c = callback;
                        if (c != null) {
                            c.onAssetLoaded(url);
                        }
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }

    public void preload(String url) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
    }
}
