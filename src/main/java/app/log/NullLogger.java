/*
 * Logger2 whose log and flush do nothing, dropping all output.
 */
package app.log;

public class NullLogger implements Log2.Logger2 {
    @Override
    public void log(String s) {

    }

    @Override
    public void flush() {

    }
}
