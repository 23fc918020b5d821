/*
 * Callback interface receiving a new transform matrix or bounds rectangle.
 */
package drawing;

import android.graphics.Matrix;
import android.graphics.RectF;

public interface MatrixListener {

  void onMatrixChanged(Matrix transform);


  void onBoundsChanged(RectF bounds);
}
