/*
 * Content held on a TabPage stack. destroy is called when that content is popped off the stack.
 */
package app.tabs;

public interface TabCallback {

    void setIndex(int index);
    void refresh();
    void destroy();
}
