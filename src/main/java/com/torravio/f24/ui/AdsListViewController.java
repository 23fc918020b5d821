/*
 * Base screen that shows an ad banner as the first row of a list inflated from the list_view
 * layout. viewWillAppear binds the banner image and a redraw handler to the banner resource from
 * the ads manager and requests an image; viewWillDisappear unbinds both, so each appearance is
 * paired with a release.
 */
package com.torravio.f24.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.ads.AdsResource;
import com.libs.ui.ViewController;
import com.libs.utils.LOG;
import com.libs.utils.Utils;

public class AdsListViewController extends ViewController {

	/**
	 * Subclasses set their adapter on this list after this constructor has added the banner
	 * header, so the banner is always position 0 and adapter rows start at position 1.
	 */
	protected ListView listView;
	private RelativeLayout bannerLayout;
	private ImageView bannerView;
	private Handler adsHandler;

	public AdsListViewController() {
		super(R.layout.list_view);

		// list view
		View vv = view.findViewById(R.id.list_view);
		LOG.d("Futbol24 "+view+" / "+vv);

		listView = (ListView) view.findViewById(R.id.list_view);
		
		// banner
		RelativeLayout bannerLayout = new RelativeLayout(F24.instance);
		bannerLayout.setBackgroundColor(Utils.getColor(R.color.white));
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerView = new ImageView(F24.instance);
		bannerView.setBackgroundColor(Utils.getColor(R.color.white));
		bannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bannerView.setAdjustViewBounds(true);
		bannerLayout.addView(bannerView, lp);
		
		// Any message from the banner resource, whatever its content, redraws the list so a newly
		// loaded banner image shows; errors during the redraw are ignored.
		adsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					listView.invalidate();
				} catch (Throwable t) {
				}
			}
		};
		
		// build layout
		listView.addHeaderView(bannerLayout, null, true);
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		
		AdsResource banner = F24.adsManager.getBannerResource(null);
		if(banner != null) {
			banner.registerImageView(bannerView);
			banner.addMessageHandler(adsHandler);
			banner.requestImageForView(bannerView);
		}
	}
	
	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		
		AdsResource banner = F24.adsManager.getBannerResource(null);
		if(banner != null) {
			banner.unregisterImageView(bannerView);
			banner.removeMessageHandler(adsHandler);
		}
	}

}
