package imagepipeline;

/**
 * Receives the pipeline stage an image request was served from.
 */
public interface ImageOriginListener {

  /**
   * @param requestId The request which was loaded
   * @param imageOrigin In which stage of the pipeline the image was obtained, see {@link ProducerIds}
   * @param successful Whether that stage finished successfully
   */
  public void onImageLoaded(String requestId, int imageOrigin, boolean successful);
}
