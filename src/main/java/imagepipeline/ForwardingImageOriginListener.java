/*
 * Sends each image-origin event to every registered listener in registration order. A listener
 * that throws is logged and skipped, so the rest still run. Dispatch and registration share the
 * instance lock, so another thread cannot change the list mid-dispatch.
 */
package imagepipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.facebook.common.logging.FLog;

public class ForwardingImageOriginListener implements ImageOriginListener {

  private final List listeners;

  public ForwardingImageOriginListener(ImageOriginListener... listeners) {
    this.listeners = new ArrayList(listeners.length);
    Collections.addAll(this.listeners, listeners);
  }

  @Override
  public synchronized void onImageLoaded(String requestId, int imageOrigin, boolean successful) {
    int count = listeners.size();
    for (int i = 0; i < count; i++) {
      ImageOriginListener listener = (ImageOriginListener) listeners.get(i);
      try {
        listener.onImageLoaded(requestId, imageOrigin, successful);
      } catch (Exception e) {
        FLog.e("ForwardingImageOriginListener", "InternalListener exception in onImageLoaded", e);
      }
    }
  }

  /**
   * Duplicates are kept and called once per entry. Removal drops only the first match.
   */
  public synchronized void addListener(ImageOriginListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeListener(ImageOriginListener listener) {
    listeners.remove(listener);
  }
}
