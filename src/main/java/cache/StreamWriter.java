/*
 * Contract for code that writes its content into a caller-supplied OutputStream.
 */
package cache;

import java.io.OutputStream;

public interface StreamWriter {

    void writeTo(OutputStream os);

}
