/*
 * Routes log and flush to one shared Logger2 that getLogger creates on first use. That instance is
 * always a NullLogger, so both calls discard their input. Marker is an empty tagging interface
 * with one shared instance.
 */
package app.log;

public abstract class Log2 {
    public final static Marker marker = new NullMarker();
    private static volatile Logger2 instance = null;

    public static void log(String s) {
        getLogger().log(s);
    }

    public static void flush() {
        getLogger().flush();
    }

    // lazily creates the shared logger (double-checked locking)
    private static Logger2 getLogger() {
        if(instance == null){
            synchronized (Log2.class){
                if(instance == null){
                    instance = new NullLogger();
                }
            }
        }
        return instance;
    }


    private static final class NullMarker implements Marker {

    }

    public interface Logger2 {
        public void log(String s);

        public void flush();
    }

    public interface Marker {
    }
}
