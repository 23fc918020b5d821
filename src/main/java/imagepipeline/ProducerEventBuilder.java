/*
 * Collects the fields of one producer event. Setters fill in whatever is known, build copies the
 * current values into a new ProducerEvent, and reset prepares the builder for the next event.
 * ImagePipelineListener keeps a single instance and resets it in its own reset.
 */
package imagepipeline;

import com.facebook.imagepipeline.request.ImageRequest;

import decoding.ImageDecodeOptions;

public class ProducerEventBuilder {
  private String requestId;
  private ImageRequest imageRequest;
  private Object callerContext;
  private String producerName;
  private ImageDecodeOptions decodeOptions;
  /**
   * Times start at -1, which stays until a setter is called and is passed into the built event
   * unchanged.
   */
  private long queueStartTime = -1L;
  private long fetchStartTime = -1L;
  private long decodeStartTime = -1L;
  private long encodeStartTime = -1L;
  private long transformStartTime = -1L;
  private long finishTime = -1L;
  private long endTime = -1L;
  private int sampleSize = -1;
  private boolean fromCache;
  private boolean cancelled;
  private boolean finished;
  /**
   * Not part of the built event. It is read back only through getResultStatus and defaults to -1.
   */
  private int resultStatus = -1;

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public void setImageRequest(ImageRequest imageRequest) {
    this.imageRequest = imageRequest;
  }

  public void setCallerContext(final Object callerContext) {
    this.callerContext = callerContext;
  }

  public void setProducerName(String producerName) {
    this.producerName = producerName;
  }

  public void setDecodeOptions(ImageDecodeOptions options) {
    this.decodeOptions = options;
  }

  public void setQueueStartTime(long queueStartTime) {
    this.queueStartTime = queueStartTime;
  }

  public void setFetchStartTime(long fetchStartTime) {
    this.fetchStartTime = fetchStartTime;
  }

  public void setDecodeStartTime(long decodeStartTime) {
    this.decodeStartTime = decodeStartTime;
  }

  public void setEncodeStartTime(long encodeStartTime) {
    this.encodeStartTime = encodeStartTime;
  }

  public void setTransformStartTime(long transformStartTime) {
    this.transformStartTime = transformStartTime;
  }

  public void setFinishTime(long finishTime) {
    this.finishTime = finishTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setSampleSize(int sampleSize) {
    this.sampleSize = sampleSize;
  }

  public void setFromCache(boolean fromCache) {
    this.fromCache = fromCache;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public void setResultStatus(int status) {
    this.resultStatus = status;
  }

  public int getResultStatus() {
    return resultStatus;
  }

  /**
   * Each call creates a new event from the current values, so the builder can be changed and built
   * again. Object fields such as the image request are handed over as references.
   */
  public ProducerEvent build() {
    return new ProducerEvent(requestId, producerName, imageRequest, callerContext, decodeOptions,
        queueStartTime, fetchStartTime, decodeStartTime, encodeStartTime, transformStartTime,
        finishTime, endTime, sampleSize, fromCache, cancelled, finished);
  }

  /**
   * Returns the listed fields to their initial values, including resultStatus back to -1.
   */
  public void reset() {
    producerName = null;
    imageRequest = null;
    callerContext = null;
    decodeOptions = null;
    queueStartTime = -1L;
    decodeStartTime = -1L;
    encodeStartTime = -1L;
    transformStartTime = -1L;
    finishTime = -1L;
    endTime = -1L;
    sampleSize = -1;
    fromCache = false;
    cancelled = false;
    finished = false;
    resultStatus = -1;
  }
}
