/*
 * Finds a MIME type from a file name's extension. It tries Android's MimeTypeMap first and falls
 * back to a small extra table.
 */
package app.mime;

import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.Map;

public abstract class MimeTypes {

    public static final Map extraMimeTypes = Map.of(
            "mkv", "video/x-matroska",
            "glb", "model/gltf-binary"
    );


    private static String getFileExtension(String fileName) {
        int lastIndexOf = fileName.lastIndexOf('.');
        // No dot, or a dot as the last character, gives null. For example "archive." gives null,
        // while ".bashrc" gives "bashrc".
        if (lastIndexOf < 0 || lastIndexOf == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(lastIndexOf + 1);
    }

    public static String getMimeType(String fileName) {
        String fileExtension = getFileExtension(fileName);
        if (fileExtension == null) {
            return null;
        }
        // Lowercasing with Locale.US keeps the result independent of the device locale's case
        // rules. For example, "clip.MKV" becomes "mkv", which falls back to "video/x-matroska" if
        // the platform has no mapping.
        fileExtension = fileExtension.toLowerCase(Locale.US);
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        if (mimeTypeFromExtension == null) {
            return (String) extraMimeTypes.get(fileExtension);
        }
        return mimeTypeFromExtension;
    }

    public static boolean isVideoMimeType(String mimeType) {
        // Null is treated as not video. The prefix check is case-sensitive.
        return mimeType != null && mimeType.startsWith("video/");
    }
}
