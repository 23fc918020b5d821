package network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * helper functions to read data from an url
 */
public abstract class UrlReader {
    /**
     * Same as the two-argument form, without reporting the final url.
     */
    public static String readUrl(URL url) {
        return readUrl(url, null);
    }

    /**
     * @param url           the url to read
     * @param finalUrlArray if not null and not empty, receives in its first element the final url after redirections.
     * @return the content read from the url, or null if nothing could be read.
     */
    public static String readUrl(URL url, String[] finalUrlArray) {
        InputStream in = null;
        BufferedInputStream bin = null;
        ByteArrayOutputStream contentBytes = null;
        String content = null;
        try {
            // get url connection
            URLConnection connection = url.openConnection();
            in = connection.getInputStream();

            // Only the first slot is written; an empty array is left alone.
            if (finalUrlArray != null && finalUrlArray.length > 0) {
                // retrieve final url including all redirections
                finalUrlArray[0] = connection.getURL().toString();
            }

            // open buffered stream for performance
            bin = new BufferedInputStream(in, 4096);

            // put content in buffer
            contentBytes = new ByteArrayOutputStream(4096);
            int current = 0;
            int read = 0;
            final byte[] bytes = new byte[4096];
            // The first pass writes zero bytes; each later pass writes what the previous read
            // returned, until read gives -1. Reads of 4096 then 100 bytes append 0, 4096, 100.
            while (read != -1) {
                current = read;
                contentBytes.write(bytes, 0, current);
                read = bin.read(bytes);
            }
        } catch (IOException e) {
            // nothing to do : whatever was read so far is returned
        } finally {
            // Runs after an IOException too, so a partial body is still returned; content stays
            // null only when the failure came before the buffer existed. Bytes are decoded with
            // the platform default charset.
            try {
                // convert result to string and close resources
                if (contentBytes != null) {
                    content = contentBytes.toString();
                    contentBytes.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (IOException e) {
            }
        }

        return content;
    }
}
