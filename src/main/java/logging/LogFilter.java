/*
 * Decides, per level, whether LogWriter writes a message.
 */
package logging;

public interface LogFilter {

    public boolean isLoggable(LogWriter.LogLevel2 level);
}
