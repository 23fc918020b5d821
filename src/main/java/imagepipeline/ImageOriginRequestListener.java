/*
 * Turns the pipeline's final-producer callback into an image-origin event, converting the producer
 * name with ProducerIds.idOf.
 */
package imagepipeline;

import com.facebook.imagepipeline.listener.BaseRequestListener;

public class ImageOriginRequestListener extends BaseRequestListener {
  private final ImageOriginListener listener;
  private String requestId;

  public ImageOriginRequestListener(String requestId, ImageOriginListener listener) {
    this.listener = listener;
    setRequestId(requestId);
  }

  @Override
  public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {
    if (listener != null) {
      // Reports the stored request id, not the callback's argument. setRequestId lets the owner
      // reuse this instance for a new request.
      listener.onImageLoaded(this.requestId, ProducerIds.idOf(producerName), successful);
    }
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

}
