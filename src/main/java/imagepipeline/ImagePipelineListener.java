/*
 * Wires origin, thumbnail and cache-key tracking into the pipeline settings. Enabling builds the
 * tracking objects once and registers them, and disabling unregisters them but keeps them for
 * reuse. The request listener chain combines the cache-key producer with an origin request
 * listener, which forwards to the same EncodedCacheProducer registered as the image-origin
 * listener. A separate list of request listeners serves notifyRequestStart and is cleared by
 * reset.
 */
package imagepipeline;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import controller.PipelineSettings;
import pipeline.ProducerContext;
import request.BaseRequestListener;
import request.RequestListenerChain;
import tracking.CacheKeyProducer;
import tracking.EncodedCacheProducer;
import tracking.ThumbnailProducer;

public class ImagePipelineListener extends BaseRequestListener {
  private final ProducerContext pipelineContext;
  private final PipelineSettings settings;
  private final ProducerEventBuilder eventBuilder;
  private List listeners;
  private ThumbnailProducer thumbnailProducer;
  private CacheKeyProducer cacheKeyProducer;
  private ImageOriginListener imageOriginListener;
  private ImageOriginRequestListener requestOriginListener;
  private boolean enabled;
  private RequestListenerChain requestListenerChain;

  public ImagePipelineListener(ProducerContext pipelineContext, PipelineSettings settings) {
    this.pipelineContext = pipelineContext;
    this.settings = settings;
    eventBuilder = new ProducerEventBuilder();
  }

  /**
   * Order matters: imageOriginListener must exist before the origin request listener that wraps
   * it, and both chain members must exist before the chain. Each object is created once, and later
   * enables only refresh the request id from settings.
   */
  private void initProducers() {
    if (thumbnailProducer == null) {
      thumbnailProducer = new ThumbnailProducer(pipelineContext, eventBuilder, this);
    }
    if (cacheKeyProducer == null) {
      cacheKeyProducer = new CacheKeyProducer(pipelineContext, eventBuilder);
    }
    if (imageOriginListener == null) {
      imageOriginListener = new EncodedCacheProducer(this.eventBuilder, this);
    }
    if (requestOriginListener == null) {
      requestOriginListener = new ImageOriginRequestListener(settings.getRequestId(), imageOriginListener);
    } else {
      requestOriginListener.setRequestId(settings.getRequestId());
    }
    if (requestListenerChain == null) {
      requestListenerChain = new RequestListenerChain(cacheKeyProducer, requestOriginListener);
    }
  }

  /**
   * The null checks matter only on a disable before any enable, when nothing has been built yet.
   */
  public void setEnabled(boolean shouldEnable) {
    enabled = shouldEnable;
    if (shouldEnable) {
      initProducers();

      if (imageOriginListener != null) {
        settings.addImageOriginListener(imageOriginListener);
      }

      if (thumbnailProducer != null) {
        settings.addThumbnailListener(thumbnailProducer);
      }

      if (requestListenerChain != null) {
        settings.addRequestListener(requestListenerChain);
      }

    } else {
      if (imageOriginListener != null) {
        settings.removeImageOriginListener(imageOriginListener);
      }

      if (thumbnailProducer != null) {
        settings.removeThumbnailListener(thumbnailProducer);
      }

      if (requestListenerChain != null) {
        settings.removeRequestListener(requestListenerChain);
      }
    }
  }

  public void addListener(RequestListener listener) {
    if (listener == null) {
      return;
    }

    if (listeners == null) {
      listeners = new LinkedList();
    }

    listeners.add(listener);
  }

  public void clearListeners() {
    if (listeners != null) {
      listeners.clear();
    }
  }

  public void notifyRequestStart(ProducerEventBuilder eventBuilder, int resultStatus) {
    // The status is stored on the given builder before the early returns, so it is recorded even
    // when disabled or when there are no listeners.
    eventBuilder.setResultStatus(resultStatus);

    if (!enabled) {
      return;
    }

    if (listeners == null || listeners.isEmpty()) {
      return;
    }

    eventBuilder.build();

    for (Iterator it = listeners.iterator(); it.hasNext(); ) {
      RequestListener listener = (RequestListener) it.next();
      // a registered listener ends the call with a NullPointerException
      throw null;
    }
  }

  /**
   * The producers stay built, so a later setEnabled(true) registers the same instances again.
   */
  public void reset() {
    clearListeners();
    setEnabled(false);
    eventBuilder.reset();
  }
}
