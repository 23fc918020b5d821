/*
 * Loads ad providers from JSON and picks which resource to show in banner, list or button slots.
 * Each lookup first tries the providers named in a filter list with their main resource. If none
 * matches, it falls back to the first provider holding a valid default resource. After loading, a
 * handler repeatedly advances every provider's animations by a fixed 500 ms while the app is in
 * the foreground, then reposts the same delayed message to itself.
 */
package com.torravio.f24.data.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.torravio.f24.app.F24;
import com.libs.utils.LOG;
import com.libs.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsManager {
	/**
	 * The providers are kept in JSON order, and that order decides which provider's default wins a
	 * lookup.
	 */
	private ArrayList<AdsProvider> providers = new ArrayList<AdsProvider>();


	private long animationFrame;
	private Handler animationHandler;

	public void loadFromJSON(JSONObject adsJSON) {
		try {
			JSONArray jsonProviders = adsJSON.getJSONArray("providers");

			// A provider that fails to parse comes back null and is skipped. An exception here
			// ends the loop but keeps the providers already added, and the animation handler is
			// still set up.
			for(int i=0; i<jsonProviders.length(); i++) {
				JSONObject jsonProvider = jsonProviders.getJSONObject(i);

				AdsProvider provider = AdsProvider.providerFromJSON(jsonProvider);
				if(provider != null)
					providers.add(provider);
			}
		}
		catch(Exception e) {
			LOG.e("Error creating provider", e);
			e.printStackTrace();
		}

		animationHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				// In the background the tick is skipped but still rescheduled, so animations pause
				// rather than stop.
				if( F24.instance.isInForeground()) {
					// The advance is a fixed amount, not measured time.
					int elapsedTimeMillis = 500;

					for(AdsProvider p: providers)
						p.updateAnimations(elapsedTimeMillis);
				}
				Utils.sendMessageDelayed(animationHandler, 5000, 500);
				return true;
			}
		});
		Utils.sendMessageDelayed(animationHandler, 5000, 500);
	}

	/**
	 * Banners use the full display width, list icons use 16 on displays up to 320 wide and 32
	 * otherwise, and buttons use 90. Unknown types give 0. AdsResource appends this number to its
	 * URLs, so a list resource on a 480-wide display gets "/32".
	 */
	public static int getImageSizeForItemType(String type) {
		Display display = ((WindowManager)F24.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(type.equals(RESOURCE_TYPE_BANNER))
			return display.getWidth();

		if(type.equals(RESOURCE_TYPE_LIST)) {
			return (display.getWidth()<=320?16:32);
		}
		if(type.equals(RESOURCE_TYPE_BUTTON)) {
			return 90;
		}
		return 0;
	}

	public static final String RESOURCE_TYPE_BANNER = "banner";
	public static final String RESOURCE_TYPE_LIST = "list";
	public static final String RESOURCE_TYPE_BUTTON = "button";
	/**
	 * Filter ids are tried in order, and for each id the providers in order. The first one with a
	 * valid main banner resource wins. An empty or null filter goes straight to the default
	 * search, and the result is null if no provider has a default.
	 */
	public AdsResource getBannerResource(ArrayList<String> filterId) {
		AdsResource res = null;

		//No regarda si es default o no:
		if(filterId!=null) {
			for(String fid: filterId)
				for(AdsProvider p: providers) {
					if(p.getId().equals(fid) && p.hasResourceForItemType(RESOURCE_TYPE_BANNER)) {
						res = p.getResourceForItemType(RESOURCE_TYPE_BANNER, false);
						return res;
					}
				}
		}

		//Retornarem el primer 'default' que trobem:
		for(AdsProvider p: providers)  {
			if(p.hasDefaultResourceForItemType(RESOURCE_TYPE_BANNER)) {
				res = p.getResourceForItemType(RESOURCE_TYPE_BANNER, true);
				break;			
			}
		}
		return res;
	}

	/**
	 * Same two-stage lookup as getBannerResource, for list slots.
	 */
	public AdsResource getListResource(ArrayList<String> filterId) {
		AdsResource res = null;

		//No regarda si es default o no:
		if(filterId!=null) {
			for(String fid: filterId)
				for(AdsProvider p: providers) {
					if(p.getId().equals(fid) && p.hasResourceForItemType(RESOURCE_TYPE_LIST)) {
						res = p.getResourceForItemType(RESOURCE_TYPE_LIST, false);
						return res;
					}
				}
		}

		//Retornarem el primer 'default' que trobem:
		for(AdsProvider p: providers)  {
			if(p.hasDefaultResourceForItemType(RESOURCE_TYPE_LIST)) {
				res = p.getResourceForItemType(RESOURCE_TYPE_LIST, true);
				break;			
			}
		}
		return res;
	}

	/**
	 * Same two-stage lookup as getBannerResource, for button slots.
	 */
	public AdsResource getButtonResource(ArrayList<String> filterId) {
		AdsResource res = null;

		//No regarda si es default o no:
		if(filterId!=null) {
			for(String fid: filterId)
				for(AdsProvider p: providers) {
					if(p.getId().equals(fid) && p.hasResourceForItemType(RESOURCE_TYPE_BUTTON)) {
						res = p.getResourceForItemType(RESOURCE_TYPE_BUTTON, false);
						return res;
					}
				}
		}

		//Retornarem el primer 'default' que trobem:
		for(AdsProvider p: providers)  {
			if(p.hasDefaultResourceForItemType(RESOURCE_TYPE_BUTTON)) {
				res = p.getResourceForItemType(RESOURCE_TYPE_BUTTON, true);
				break;			
			}
		}
		return res;
	}

	public static void doActionForUrl(String url) {
		// Open the url:
		Utils.openExternalURL(url);
	}
}
