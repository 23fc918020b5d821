/*
 * Maps producer names to origin codes 0 to 3. Both bitmap memory cache producers share 3, and
 * unknown names give -1.
 */
package imagepipeline;

public abstract class ProducerIds {
  public static int idOf(String producerName) {
    switch (producerName) {
      case "NetworkFetchProducer":
        return 0;
      case "DiskCacheProducer":
        return 1;
      case "EncodedMemoryCacheProducer":
        return 2;
      case "BitmapMemoryCacheProducer":
      case "BitmapMemoryCacheGetProducer":
        return 3;
    }
    return -1;
  }
}
