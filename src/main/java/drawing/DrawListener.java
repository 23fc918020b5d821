/*
 * Callback interface for draw events and visibility changes.
 */
package drawing;

public interface DrawListener {
  void onDraw();

  void onVisibilityChanged(boolean isVisible);
}
