/*
 * Closes a resource at the end of a use block. Any error from closing is attached to the exception
 * that ended the block, so that exception is the one reported.
 */
package app.io;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public abstract class Closeables {

    public static final void closeSuppressed(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no pending cause, a close failure propagates as is, rethrown unchecked by
                // the outer catch.
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    // With a pending cause, the close error is recorded as suppressed on it and is
                    // not thrown.
                    ExceptionsKt.addSuppressed(cause, closeError);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so a checked exception escapes undeclared. Returning
        // RuntimeException lets callers write "throw rethrow(...)" so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
