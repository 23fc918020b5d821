/*
 * Shows an interstitial ad through the given presenter, passing the context and listener, with the
 * third argument fixed to false.
 */
package ads;

import android.content.Context;

import com.feedad.android.InterstitialAdPlaybackListener;
import com.feedad.android.InterstitialAdPresenter;

public abstract class InterstitialAdHelper {
  public static void showInterstitial(
      InterstitialAdPresenter adPresenter,
      Context context,
      InterstitialAdPlaybackListener listener) {
    adPresenter.show(context, listener, false);
  }
}
