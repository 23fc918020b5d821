/*
 * A shared logger that writes to android.util.Log under the library name taken from SdkInfo. DEBUG
 * messages bypass the filter and are printed only when debug is enabled. Other levels are written
 * only if the filter allows them.
 */
package logging;

import android.util.Log;

import network.SdkInfo;

public class LogWriter {

    private static LogWriter instance;
    private String tag;
    private LogFilter filter;
    private boolean debugEnabled;

    protected LogWriter(String tag, LogFilter filter, boolean debugEnabled) {
        this.tag = tag;
        this.filter = filter;
        this.debugEnabled = debugEnabled;
    }

    public synchronized static LogWriter getInstance() {
        if (instance == null) {
            // The tag, filter and debug flag are read from SdkInfo once, on the first call, and
            // kept for the life of the instance.
            instance = new LogWriter(SdkInfo.getInstance().getLibraryName(), AllowAllLogFilter.getInstance(), SdkInfo.getInstance().isDebugEnabled());
        }
        return instance;
    }

    private void log(String msg, LogLevel2 level) {
        // With debug disabled, a DEBUG message reaches the filter instead, but the switch has no
        // DEBUG case, so it is dropped even under AllowAllLogFilter.
        if(level == LogLevel2.DEBUG && debugEnabled){
            Log.d(tag, msg);
        }else if(filter.isLoggable(level)) {
            switch (level) {
                case INFO: {
                    Log.i(tag, msg);
                    break;
                } case WARNING: {
                    Log.w(tag, msg);
                    break;
                } case ERROR: {
                    Log.e(tag, msg);
                    break;
                } default:
                    break;

            }
        }
    }

    /**
     * The parameter only prefixes the message; the Log tag is still the field. For example,
     * debugWithTag("Ads", "ready") logs "[Ads] ready" at DEBUG.
     */
    public void debugWithTag(String tag, String msg){
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("[");
        msgBuilder.append(tag);
        msgBuilder.append("] ");
        msgBuilder.append(msg);
        log(msgBuilder.toString(), LogLevel2.DEBUG);
    }

    public void error(String msg) {
        log(msg, LogLevel2.ERROR);
    }

    public void info(String msg){
        log(msg, LogLevel2.INFO);
    }

    public void warning(String msg){
        log(msg, LogLevel2.WARNING);
    }



    public enum LogLevel2 {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }
}
