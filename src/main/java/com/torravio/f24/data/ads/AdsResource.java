/*
 * Represents one ad creative: either a single image URL that can be reloaded periodically, or a
 * list of frame URLs cycled over time. It keeps the set of ImageViews showing it, gives each one a
 * click listener that opens the action URL, and pushes each newly downloaded bitmap to all of
 * them. A successful download stores the bitmap, updates the views, starts the reload timer once
 * if a reload delay was given, and dispatches message 2004. setResourceType appends a size suffix
 * to the URLs, so any request made before it uses the bare URLs.
 */
package com.torravio.f24.data.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.torravio.f24.app.F24;
import com.torravio.f24.net.NetworkCall;
import com.torravio.f24.net.NetworkManager;
import com.libs.utils.LOG;
import com.libs.utils.MessageDispatcher;
import com.libs.utils.Utils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsResource extends MessageDispatcher {

	public String id;
	private String type;
	private String imageUrl;
	private String[] framesUrl;
	private String actionUrl;
	private int refreshDelayMillsecs;

	private int animationDelayMillis;
	private int animationTime;
	private Bitmap imageBitmap;
	private final HashSet<ImageView> imageViews = new HashSet<ImageView>();
	private Handler imageHandler;

	public static AdsResource resourceFromJSON(JSONObject    resJSON) {
		AdsResource res = new AdsResource();
		try {
			res.actionUrl = resJSON.has("action")?resJSON.getString("action"):null;
			// Reload and delay are given in seconds and stored in milliseconds. For example,
			// "reload":30 becomes 30000. A reload of 0 means no refresh, and the frame delay
			// defaults to 1000 ms.
			res.refreshDelayMillsecs =  resJSON.has("reload")?(resJSON.getInt("reload")*1000):0;
			res.animationDelayMillis =  resJSON.has("delay")?(resJSON.getInt("delay")*1000):1000;

			res.imageUrl = resJSON.has("image")?resJSON.getString("image"):null; //Can be null, if animating
			// Frames are read only when the image is absent or empty. With an image set, framesUrl
			// stays null.
			if(Utils.isStringEmpty(res.imageUrl) && resJSON.has("animate")) {    //Animated image
				JSONArray frames = resJSON.getJSONArray("animate");
				res.framesUrl = new String[frames.length()];
				for(int i=0; i<frames.length(); i++) {
					String frameUrl = frames.getString(i);

					res.framesUrl[i] = frameUrl;
				}
			}

		}
		catch(JSONException e) {
			res = null;
		}
		return res;
	}

	public AdsResource() { }

	/**
	 * Only the first call takes effect. For example, a banner on a 720-wide display turns the URL
	 * "x" into "x/720".
	 */
	public void setResourceType(String _type) {
		if(Utils.isStringEmpty(type)) {
			type = _type;

			if(imageUrl!=null)
				imageUrl += "/"+AdsManager.getImageSizeForItemType(type);
			else 
				for(int i=0; i<framesUrl.length;i++)
					framesUrl[i] += "/"+AdsManager.getImageSizeForItemType(type);
		}
	}

	public boolean doesRefresh() {
		return refreshDelayMillsecs>0;
	}
	public boolean isValid() {
		return (!Utils.isStringEmpty(imageUrl) || (framesUrl!=null && framesUrl.length>0));
	}

	/**
	 * Registering the same view twice adds no second listener. A bitmap already downloaded is
	 * shown at once.
	 */
	public void registerImageView(ImageView view) {
		synchronized (imageViews) {
			if(!imageViews.contains(view)) {
				imageViews.add(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doAction();
					}
				});

				if(imageBitmap!=null) {
					view.setImageBitmap(imageBitmap);
				}
			}
		}
	}

	/**
	 * Clearing the listener stops the view from opening the ad, and the view will receive no
	 * further bitmaps.
	 */
	public void unregisterImageView(ImageView view) {
		synchronized (imageViews) {
			view.setOnClickListener(null);
			imageViews.remove(view);
		}
	}

	/**
	 * A downloaded image reaches only registered views, so the view must be registered to get it.
	 * For animations, a 1 ms tick shows the current frame at once.
	 */
	public void requestImageForView(ImageView imageView) {
		if(imageUrl!=null) {
			if(imageBitmap!=null) {
				imageView.setImageBitmap(imageBitmap);
			}
			else {
				requestNewImage();
			}
		}
		else {
			updateAnimation(1);
		}

	}




	private void startImageRefresh() {
		// The timer is created only once, on the first new image, and only when a reload delay
		// exists. It then reposts itself after every request.
		if(imageHandler==null && doesRefresh()) {
			imageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					requestNewImage();

					Utils.sendMessage(imageHandler, 0, null, 0, 0, refreshDelayMillsecs);
				}
			};
			Utils.sendMessage(imageHandler, 0, null, 0, 0, refreshDelayMillsecs);
		}
	}
	private void requestNewImage() {
		try {
			// No download happens while the app is in the background, and any throwable is
			// swallowed.
			if( F24.instance.isInForeground() && imageUrl!=null) {
				LOG.d("AdvResource - '"+id+"' - requesting new image '"+imageUrl+"'");
				
				NetworkManager.doGenericCall(imageUrl, new NetworkCall.Listener() {
					public void onSuccess(NetworkCall call)	{
						Bitmap newImage = null;
						try {
							// An undecodable response leaves newImage null. In that case the
							// previous bitmap is kept.
							newImage = BitmapFactory.decodeByteArray(call.getResponseData().toByteArray(), 0, call.getResponseData().length());
						}
						catch(Exception e) { }

						if(newImage!=null)
							gotNewImage(newImage);
					}
					public void onFailure(NetworkCall call)	{
						LOG.e("AdvResource - '"+id+"' - error getting image '"+imageUrl+"'. code="+call.getResponseCode());
					}
				});
			}
		}
		catch(Throwable t) { }
	}
	private void gotNewImage(Bitmap newImage) {
		if(newImage!=null) {
			imageBitmap = newImage;

			synchronized (imageViews) {
				for(ImageView v: imageViews)
					if(v!=null) {
						v.setImageBitmap(imageBitmap);
					}
			}

			startImageRefresh();

			LOG.d("AdvResource - '"+id+"' - new image got ("+newImage.getWidth()+"x"+newImage.getHeight()+").");
			// Listeners of this dispatcher receive 2004 after every new bitmap.
			dispatchMessage(2004, 0);
		}
	}

	public void doAction() {
		if(!Utils.isStringEmpty(actionUrl)) {
			LOG.i("AdvResource - '"+id+"' - Opening url '"+actionUrl+"'");

			AdsManager.doActionForUrl(actionUrl);

			// The tracked page name includes the resource type, such as "Adv.Clicked_banner".
			F24.instance.tracker.trackPageView("Adv.Clicked_"+type);
		}
	}

	public void updateAnimation(long elapsedTimeMillis) {

		// A resource with neither image nor frames, or with a zero delay, has no frame to show.
		if(imageUrl==null && isValid() && animationDelayMillis>0) {
			// Integer division picks the frame. With a delay of 1000 and 3 frames, a time of 2500
			// gives index 2, the third URL.
			int frame = animationTime / animationDelayMillis;
			
			String url = framesUrl[frame % framesUrl.length];

			// Each registered view fetches the current frame through NetworkManager.
			for(ImageView img: imageViews)
				NetworkManager.doGetBannerImage(url, img,  0);

			animationTime += elapsedTimeMillis;
			// Time wraps once it reaches a full cycle of frames, e.g. 3 frames of 1000: at 3500
			// it drops to 500.
			if(animationTime>=animationDelayMillis * framesUrl.length) 
				animationTime %= (animationDelayMillis * framesUrl.length);
		}
	}
}
