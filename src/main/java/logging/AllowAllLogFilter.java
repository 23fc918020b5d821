/*
 * A lazily created, shared LogFilter that accepts every level. LogWriter uses it as its default
 * filter.
 */
package logging;

public class AllowAllLogFilter implements LogFilter {

    private static AllowAllLogFilter instance;

    private AllowAllLogFilter() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; package-private, so only
     * logging classes reach it.
     */
    synchronized static AllowAllLogFilter getInstance() {
        if (instance == null) {
            instance = new AllowAllLogFilter();
        }

        return instance;
    }

    @Override
    public boolean isLoggable(LogWriter.LogLevel2 level) {
        return true;
    }

}
