/*
 * Lets an object accept a MatrixListener for transform and bounds updates.
 */
package drawing;

public interface MatrixAware {

  void setMatrixListener(MatrixListener listener);
}
