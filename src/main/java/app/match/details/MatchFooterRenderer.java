/*
 * Renders two kinds of rows: an odds header with a bookmaker logo and a tinted background (view
 * type 0), and a prediction footer with left and right buttons and three dot indicators (view type
 * 1). createView builds a fresh holder for the row's type, inflates and binds its views, tags the
 * view with the holder, then fills it through onItemEvent. The renderer keeps the selected tab and
 * copies it into the footer holder on every createView, so setSelectedTab takes effect on the next
 * render.
 */
package app.match.details;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.listing.Adapter;
import app.listing.ContextAdapter;
import app.listing.ItemRenderer;
import app.state.AppServices;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.OddInterface;

public class MatchFooterRenderer implements Adapter {
  /**
   * Index of the lit dot, 0 to 2, changed through setSelectedTab.
   */
  Integer selectedTab;

  private static class PredictionsFooterHolder implements ItemRenderer {
    RelativeLayout leftButton;
    RelativeLayout rightButton;
    ImageView firstTab;
    ImageView secondTab;
    ImageView thirdTab;
    Integer selectedTab;

    public PredictionsFooterHolder(Integer selectedTab) {
      this.selectedTab = selectedTab;
    }

    public void onItemEvent(final ContextAdapter adapter, final Object item, final int index) {
      // The cast requires the adapter to implement View.OnClickListener. Otherwise a
      // ClassCastException is thrown here.
      final View.OnClickListener onClick = (View.OnClickListener) adapter;
      leftButton.setOnClickListener(onClick);
      rightButton.setOnClickListener(onClick);

      // Exactly one dot is lit for 0, 1 or 2. Any other value leaves the dots as they were
      // inflated.
      if (selectedTab == 0) {
        firstTab.setBackgroundResource(R.drawable.icon_dot_on);
        secondTab.setBackgroundResource(R.drawable.icon_dot_off);
        thirdTab.setBackgroundResource(R.drawable.icon_dot_off);
      }

      if (selectedTab == 1) {
        firstTab.setBackgroundResource(R.drawable.icon_dot_off);
        secondTab.setBackgroundResource(R.drawable.icon_dot_on);
        thirdTab.setBackgroundResource(R.drawable.icon_dot_off);
      }

      if (selectedTab == 2) {
        firstTab.setBackgroundResource(R.drawable.icon_dot_off);
        secondTab.setBackgroundResource(R.drawable.icon_dot_off);
        thirdTab.setBackgroundResource(R.drawable.icon_dot_on);
      }

    }

    /**
     * Must run before onItemEvent, because the view fields stay null until this lookup.
     */
    public void bindView(final View layout, final ContextAdapter context) {
      this.leftButton = (RelativeLayout) layout.findViewById(R.id.leftButton);
      this.rightButton = (RelativeLayout) layout.findViewById(R.id.rightButton);
      this.firstTab = (ImageView) layout.findViewById(R.id.firstPredictionTab);
      this.secondTab = (ImageView) layout.findViewById(R.id.secondPredictionTab);
      this.thirdTab = (ImageView) layout.findViewById(R.id.thirdPredictionTab);

    }

    public View createView(final LayoutInflater inflater) {
      return inflater.inflate(R.layout.predictions_footer, null);
    }
  }

  public MatchFooterRenderer(Integer selectedTab ) {
    this.selectedTab = selectedTab;
  }

  public void setSelectedTab(int selectedTab) {
    this.selectedTab = selectedTab;
  }

  @Override
  public View createView(ContextAdapter context, LayoutInflater inflater,
      int position, View convertView, ViewGroup parent, Object item) {
    // Only view types 0 and 1 are handled. Any other type leaves holder null.
    int whichView = context.getItemViewType(position);
     ItemRenderer holder = null;

    if (convertView != null) {
      try {
        switch (whichView) {
          case 0:
            holder = (OddsHeaderHolder) convertView.getTag();
            break;
          case 1:
            holder = (PredictionsFooterHolder) convertView.getTag();
            break;
        }
      } catch (Exception ignored) {}
    }

    switch (whichView) {
      case 0:
        holder = new OddsHeaderHolder();
        break;

      case 1:
        holder = new PredictionsFooterHolder(this.selectedTab);
        break;
    }

    // The order is inflate, bind, tag, then fill, because onItemEvent reads the views that
    // bindView looked up.
    View layout = holder.createView(inflater);
    holder.bindView(layout, context);
    layout.setTag(holder);

    // Copies the renderer's current tab into a footer holder. For the odds header, the cast throws
    // a ClassCastException, which is ignored.
    try {
      ((PredictionsFooterHolder) holder).selectedTab = this.selectedTab;
    } catch (Exception e) {
    }
    holder.onItemEvent(context, item, position);

    return layout;
  }

  private static class OddsHeaderHolder implements ItemRenderer {
    SimpleDraweeView logoView;
    LinearLayout headerLayout;

    public void onItemEvent(final ContextAdapter adapter, final Object item, final int index) {
      try {
        // Everything comes from the ad manager's current odds. Any exception, such as one from a
        // null odds object, skips the rest of the setup.
        OddInterface oi = AppServices.getInstance().getAdManager().getOdds();
        String logoUrl = oi.getPublisherInfo().logo;

        // A null logo URL hides the logo. Otherwise the URL is parsed, loaded into the drawee view
        // and made visible.
        if ( logoUrl != null ) {
          Uri uri = Uri.parse(logoUrl);
          logoView.setImageURI(uri);
          logoView.setVisibility(View.VISIBLE);
        } else {
          logoView.setVisibility(View.GONE);
        }

        Integer bg   = oi.getColor("title_background");
        // Falls back to red when the odds define no title_background color.
        bg = bg == null ? Color.RED : bg;
        headerLayout.setBackgroundColor(bg);
        headerLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A header tap is reported to the ad manager twice, as an action and as a banner
            // click, both tagged odds.
            AppServices.getInstance().getAdManager().trackActions("odds");
            AppServices.getInstance().getAdManager().onBannerClick("odds");
          }
        });
      } catch(Exception e) {
        System.out.println("ssss");
      }
    }

    public void bindView(final View layout, final ContextAdapter adapter) {
      this.logoView = (SimpleDraweeView) layout.findViewById(R.id.bookmakerLogo);
      this.headerLayout = (LinearLayout) layout.findViewById(R.id.headerBackground);
    }

    public View createView(final LayoutInflater inflater) {
      View view = inflater.inflate(R.layout.odds_header_logo, null);
      return view;
    }
  }
}
