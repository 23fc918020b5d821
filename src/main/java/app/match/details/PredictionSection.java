/*
 * Routes container clicks and refreshes to whichever prediction section is shown.
 */
package app.match.details;

import android.view.View;

public interface PredictionSection {
  boolean onClick(View v);
  void refresh(boolean isVaried);
}
