/*
 * Lets an object accept a DrawListener to report draw events.
 */
package drawing;

public interface DrawListenerHolder {

  void setDrawListener(DrawListener drawListener);
}
