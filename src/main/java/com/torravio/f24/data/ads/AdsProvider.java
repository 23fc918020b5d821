/*
 * Parses one ad provider: its id, type and name, a map of resources keyed by their JSON key, and a
 * "display" map from item type to a main and a default resource id. While the display entries are
 * parsed, each resource they name is given that item type, which appends a size suffix to its
 * image URLs. The lookup methods resolve an item type to a resource through these two maps.
 * updateAnimations forwards each tick to every resource.
 */
package com.torravio.f24.data.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.libs.utils.LOG;
import com.libs.utils.MessageDispatcher;
import com.libs.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsProvider extends MessageDispatcher {


	public static final int PROVIDER_TORRAVIO = 1;
	public static final int PROVIDER_ADMOB = 2;

	private static class AdsItem {
		public String resource;
		public String defaultResource;

		public static AdsItem itemFromJSON(JSONObject itemJSON) {
			AdsItem i = new AdsItem();
			try {
				// Integer ids are stored as strings so they can be matched against resource keys.
				// A non-integer value throws, and the whole item is dropped.
				i.resource = itemJSON.has("id")?(""+itemJSON.getInt("id")):null;
				i.defaultResource = itemJSON.has("default")?(""+itemJSON.getInt("default")):"";
			}
			catch(JSONException e) {
				i = null;
			}
			return i;
		}
	}
	
	private String id;
	private int type;
	private String name;

	private HashMap<String, AdsItem> items = new HashMap<String, AdsItem>();
	private HashMap<String, AdsResource> resources = new HashMap<String, AdsResource>();


	public static AdsProvider providerFromJSON(JSONObject providerJSON) {
		AdsProvider provider = new AdsProvider();
		try {
			// The id, type and name are required. If any is missing, the whole provider becomes
			// null, and AdsManager skips it.
			provider.id = ""+providerJSON.getLong("id");
			provider.type = providerJSON.getInt("type");
			provider.name = providerJSON.getString("name");

			if(providerJSON.has("resources")) {
				JSONObject resourcesJSON = providerJSON.getJSONObject("resources");
				Iterator<String> keysIterator = resourcesJSON.keys();
				while(keysIterator.hasNext()) {
					// Each resource entry fails on its own: a bad entry is logged and skipped
					// while the rest still load.
					String key = (String)keysIterator.next();
					try {
						JSONObject resJSON = resourcesJSON.getJSONObject(key);

						AdsResource res = AdsResource.resourceFromJSON(resJSON);
						if(res!=null) {
							// The resource's id is its JSON key, which is what the display items
							// refer to.
							res.id = key;
							provider.resources.put(key, res);
						}
					}
					catch(Exception e) {
						LOG.e("AdsProvider - Error", e);
						e.printStackTrace();
					}
				}
			}
			if(providerJSON.has("display")) {
				JSONObject displayJSON = providerJSON.getJSONObject("display");
				Iterator<String> keysIterator = displayJSON.keys();
				while(keysIterator.hasNext()) {
					String key = (String)keysIterator.next();
					try {
						JSONObject itemJSON = displayJSON.getJSONObject(key);

						AdsItem item = AdsItem.itemFromJSON(itemJSON);
						if(item!=null) {
							provider.items.put(key, item);

							//Set the resources default type:
							if(!Utils.isStringEmpty(item.resource)) {
								AdsResource res =  provider.resources.get(item.resource);
								if(res!=null)
									res.setResourceType(key);

								res =  provider.resources.get(item.defaultResource);
								if(res!=null)
									res.setResourceType(key);
							}
						}
					}
					catch(Exception e) {
						LOG.e("AdsProvider - Error", e);
						e.printStackTrace();
					}
				}
			}

		}
		catch(Exception e) {
			LOG.e("AdsProvider - Error", e);
			provider = null;
		}

		return provider;
	}



	public String getId() {
		return id;
	}

	/**
	 * When useDefault is true, the default id is used. An unknown item type throws inside the try
	 * and yields null.
	 */
	public AdsResource getResourceForItemType(String itemType, boolean useDefault) {
		AdsResource res = null;
		try {
			String resourceId;
			if(useDefault)
				resourceId = items.get(itemType).defaultResource;
			else 
				resourceId = items.get(itemType).resource;

			res = resources.get(resourceId);
		}
		catch(Exception e) { }
		return res;
	}

	/**
	 * Returns true only when the item exists and its main resource has an image URL or at least
	 * one frame.
	 */
	public boolean hasResourceForItemType(String itemType) {
		
		AdsItem item = items.get(itemType);
		if(item!=null) {
			AdsResource res = resources.get(item.resource);
			return (res!=null && res.isValid());
		}

		return false;
	}
	public boolean hasDefaultResourceForItemType(String itemType) {
		AdsItem item = items.get(itemType);
		if(item!=null) {
			AdsResource res = resources.get(item.defaultResource);
			return (res!=null && res.isValid());
		}
		return false;
	}


	/**
	 * Every resource gets the tick. Static images ignore it in updateAnimation.
	 */
	public void updateAnimations(long elapsedTimeMillis) {

		for(AdsResource res: resources.values())
			res.updateAnimation(elapsedTimeMillis);
	}

	
	private Bitmap bannerBitmap;
	private final HashSet<ImageView> bannerViews = new HashSet<ImageView>();
	private Handler bannerHandler;

	


}
