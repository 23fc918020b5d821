/*
 * Static entry points for file reading, writing, copying and extension lookup. Each call forwards
 * its arguments unchanged to FileReadWrite or FileUtilsBase and returns what that call returns.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public abstract class FileUtils extends FileUtilsBase {

    /**
     * i and obj are passed through as given; how they are used is up to FileReadWrite.
     */
    public static List readLines(File file, Charset charset, int i, Object obj) {
        return FileReadWrite.readLines(file, charset, i, obj);
    }

    public static String readText(File file, Charset charset, int i, Object obj) {
        return FileReadWrite.readText(file, charset, i, obj);
    }

    public static void writeText(File file, String str, Charset charset) throws IOException {
        FileReadWrite.writeText(file, str, charset);
    }

    /**
     * overwrite, i, i2 and obj are forwarded without any checks.
     */
    public static File copyTo(File file, File file2, boolean overwrite, int i, int i2, Object obj) {
        return FileUtilsBase.copyTo(file, file2, overwrite, i, i2, obj);
    }

    public static String getExtension(File file) {
        return FileUtilsBase.getExtension(file);
    }
}
