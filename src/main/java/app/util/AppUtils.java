/*
 * Static helpers used across the app: view styling and sizing, keeping the screen awake, reading
 * and writing one shared preferences file, sound and vibration feedback gated by stored settings,
 * debug and trace logging, network and locale checks, opening links, and bitmap blurring and color
 * sampling. Most helpers reach the application context or resources through AppHolder's singleton
 * rather than taking a Context. The image path runs from loadBlurredLogo through a Fresco
 * postprocessor that calls blurBitmap and, when that returns its input unchanged, falls back to
 * getDominantColor. Trace text builds up in AppServices' traceLog through logTrace and is written
 * to the "trace" preference by flushTrace.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.palette.graphics.Palette;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torravio.f24.TorravioLibs.ui.BrowserActivity;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.ui.app.AppConstants;
import com.torravio.f24.ui.app.F24;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AppConfig;
import app.core.AppHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.state.AppServices;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and every
 * helper is called on the class.
 */
public abstract class AppUtils {
	
	/**
	 * Sets the layout height in pixels, truncating the float; the view must sit in a
	 * RelativeLayout, since its params are cast to RelativeLayout.LayoutParams and any other type
	 * throws ClassCastException. A null view or null params changes nothing.
	 */
	public static void setViewHeight(View v, float height){
		if (v!=null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if (params!=null) {
				params.height = (int)height;
				// Reassigning the params makes the view request a new layout; changing the field
				// alone would not.
				v.setLayoutParams(params);
			}
		}
	}
		
	/**
	 * The flag meaning is inverted: false adds FLAG_KEEP_SCREEN_ON to the current activity's
	 * window and true clears it. Nothing happens when AppMenu reports no current activity or the
	 * window is null.
	 */
	public static void setKeepScreenOn(boolean disable) {
		Activity ac = AppMenu.getCurrentActivity();
		if (ac!=null) {
			Window w = ac.getWindow();
			if (w!=null) {
				if ( !disable ) {
					w.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}	

	/**
	 * Shorthand for applyBackgroundStyle with a 1 pixel stroke.
	 */
	public static void applyBackground(final View view, final int argbcolor, final int strokeColor, final boolean isRecolorable) {
        AppUtils.applyBackgroundStyle(view, argbcolor, strokeColor, isRecolorable, 1);
    }

	/**
	 * Recolors the view's existing background drawable in place rather than replacing it; the view
	 * must not be null. A color argument of 0 means transparent; a nonzero strokeColor is always
	 * looked up as a color resource ID, while argbcolor is looked up only when isRecolorable is
	 * true and otherwise used as a literal ARGB value. Only a GradientDrawable gets the stroke;
	 * ShapeDrawable and ColorDrawable take the fill only, and any other background, or none, is
	 * left unchanged.
	 */
	public static void applyBackgroundStyle(final View view, int argbcolor, int strokeColor, final boolean isRecolorable, final int strokeWidth) {
        AppHolder.getInstance();
        Resources resources = AppHolder.resources;

        if (argbcolor == 0) {
            argbcolor = resources.getColor(android.R.color.transparent);
        } else if (isRecolorable) {
            argbcolor = resources.getColor(argbcolor);
        } // else keep color 'as is'

        if (strokeColor == 0) {
            strokeColor = resources.getColor(android.R.color.transparent);
        } else {
            strokeColor = resources.getColor(strokeColor);
        }

        Drawable d = view.getBackground();
        if (d instanceof ShapeDrawable) {
            Paint p = ((ShapeDrawable) d).getPaint();
            p.setColor(argbcolor);
        } else if (d instanceof GradientDrawable) {
            GradientDrawable g = (GradientDrawable) d;
            g.setColor(argbcolor);
            g.setStroke(strokeWidth, strokeColor);
        } else if (d instanceof ColorDrawable) {
            ((ColorDrawable) d).setColor(argbcolor);
        }
    }

    /**
     * Writes one int to the private "PREFERENCES" file shared by every pref helper here; commit
     * writes synchronously on the calling thread and its success result is ignored.
     */
    public static final void putIntPref(String key, int value) {
        SharedPreferences preferences = AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static final void putBooleanPref(String key, boolean value) {
        SharedPreferences preferences = AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Vibrates for 1000 ms only when the boolean setting at index 1 of AppConstants.SettingsKeys
     * is on, using the matching settingsDefaults entry if it was never stored.
     */
    public static void vibrateIfEnabled() {
        if (AppUtils.getBooleanPref(AppConstants.SettingsKeys.settingsKeys[1], AppConstants.SettingsKeys.settingsDefaults[1])) {
            DeviceFeedback.vibrate(AppHolder.getInstance().getApplicationContext(), 1000);
        }
    }

    public static final void putStringPref(String key, String value) {
        SharedPreferences preferences = AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Empties the stored trace only when AppConstants.flagFalse is set; otherwise nothing happens.
     */
    public static void clearTrace() {
        if (AppConstants.flagFalse) {
            putStringPref("trace", "");
        }
    }

    /**
     * Prints to standard output, prefixed with the calling thread's ID, only when
     * AppConstants.defaultFlagFalse is set.
     */
    public static void logDebug(String s) {
        if (AppConstants.defaultFlagFalse) {
            System.out.println("Thread [" + getCurrentThreadId() + "]: " + s);
        }
    }

    /**
     * Overwrites the "trace" preference with the in-memory log and then resets that log, so each
     * flush stores only the lines logged since the previous flush.
     */
    public static void flushTrace() {
        if (AppConstants.flagFalse) {
            putStringPref("trace", AppServices.getInstance().traceLog);
            AppServices.getInstance().traceLog = "";
        }
    }

    /**
     * Sends the message to standard output and Crashlytics and appends it to AppServices' traceLog
     * as a new line stamped with the "dd-MM-yyyy HH:mm:ss" pattern in the default locale.
     */
    public static void logTrace(String s) {
        if (AppConstants.flagFalse) {
            System.out.println("TRACE Thread [" + getCurrentThreadId() + "]: " + s);
            FirebaseCrashlytics.getInstance().log(s);
            AppServices.getInstance().traceLog = (AppServices.getInstance().traceLog + "\n" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date()) + " " + s);
        }
    }

    /**
     * Crops a uniform border and blurs the rest with RenderScript, returning the very same src
     * object on any failure so callers can detect failure by reference comparison. A successful
     * result is smaller than src by twice the border width in each dimension.
     */
    public static Bitmap blurBitmap(Context ctx, Bitmap src) {
        int noBorder1;
        int w = src.getWidth();
        int h = src.getHeight();
        int y = h / 2;
        // measure the uniform left border (up to 10px) so it can be cropped on every side
        for (noBorder1 = 0; noBorder1 < 10; noBorder1++) {
            // Counts columns along the middle row that match the leftmost pixel; column 0 always
            // matches itself, so the count is at least 1. For example, if columns 0 to 3 share a
            // color and column 4 differs, noBorder1 is 4 and a 100x80 source is cropped to 92x72.
            if (src.getPixel(noBorder1, y) != src.getPixel(0, y)) break;
        }
        int doubleBorder = noBorder1 * 2;
        Bitmap withoutBorder1 = Bitmap.createBitmap(src, noBorder1, noBorder1, w - doubleBorder, h - doubleBorder);
        // Copies the cropped image so the blur has a separate bitmap of the same size and config
        // to write into.
        Bitmap dst = Bitmap.createBitmap(withoutBorder1);
        try {
            RenderScript rs = RenderScript.create(ctx);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation inAlloc = Allocation.createFromBitmap(rs, withoutBorder1);
            Allocation outAlloc = Allocation.createFromBitmap(rs, dst);
            // The radius is in pixels and must lie within RenderScript's allowed range, above 0
            // and up to 25.
            blur.setRadius(9.5f);
            blur.setInput(inAlloc);
            blur.forEach(outAlloc);
            // Pulls the blurred pixels back from the allocation into the bitmap before it is
            // returned.
            outAlloc.copyTo(dst);
            rs.destroy();
            return dst;
        } catch (NoSuchMethodError | NoClassDefFoundError e2) {
            return src;
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * Treats a network that is still connecting as connected; a null active network means offline.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Scales by density relative to the 160 dpi baseline and truncates; for example 10 dp on a 480
     * dpi screen gives 480 / 160 * 10 = 30 px.
     */
    public static int dpToPx(float dp) {
        return (int) (((float) AppHolder.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160.0f) * dp);
    }

    /**
     * Reads from the same "PREFERENCES" file the put helpers write to, returning defValue when the
     * key is absent.
     */
    public static final boolean getBooleanPref(String key, boolean defValue) {
        return AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0).getBoolean(key, defValue);
    }

    /**
     * Resolves a color resource ID to its ARGB value.
     */
    public static int getColor(int argbcolor) {
        AppHolder.getInstance();
        return AppHolder.resources.getColor(argbcolor);
    }

    /**
     * Returns the RGB of the Palette swatch with the largest pixel population, found by sorting a
     * copy of the swatch list in descending order; when Palette finds no swatches it falls back to
     * the average color.
     */
    public static int getDominantColor(Bitmap bitmap) {
        final List<Palette.Swatch> swatchesTemp = Palette.from(bitmap).generate().getSwatches();
        List<Palette.Swatch> swatches = new ArrayList<Palette.Swatch>(swatchesTemp);
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch swatch1, Palette.Swatch swatch2) {
                return swatch2.getPopulation() - swatch1.getPopulation();
            }
        });
        if (swatches.size() > 0) {
            return ((Palette.Swatch) swatches.get(0)).getRgb();
        }
        return getAverageColor(bitmap);
    }

    /**
     * Downscales to a single filtered pixel, whose color approximates the mean of the image, then
     * recycles that temporary bitmap.
     */
    public static int getAverageColor(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }

    /**
     * Formats a duration in seconds as days, hours, minutes and seconds, dropping leading zero
     * units; a zero hours field is still shown when days are shown, and a zero minutes field when
     * hours are nonzero. For example 90061 gives "1d 1h 1m 1s", 3605 gives "1h 0m 5s", and 0 gives
     * "0s".
     */
    public static String formatDuration(long dt) {
        String formattedDuration = "";
        long days = dt / 86400;
        if (days > 0) {
            dt -= 86400 * days;
        }
        long hours = dt / 3600;
        if (hours > 0) {
            dt -= 3600 * hours;
        }
        long minutes = dt / 60;
        long seconds = dt % 60;
        if (days > 0) {
            formattedDuration = formattedDuration + days + "d ";
        }
        if (hours > 0 || (hours <= 0 && days > 0)) {
            formattedDuration = formattedDuration + hours + "h ";
        }
        if (minutes > 0 || (minutes <= 0 && hours > 0)) {
            formattedDuration = formattedDuration + minutes + "m ";
        }
        return formattedDuration + seconds + "s";
    }

    /**
     * Returns defValue when the key is absent.
     */
    public static final int getIntPref(String key, int defValue) {
        return AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0).getInt(key, defValue);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getString(int id) {
        return AppHolder.getInstance().getApplicationContext().getResources().getString(id);
    }

    /**
     * Looks up a resource ID by name and type in this app's package; the result is 0 when no such
     * resource exists.
     */
    public static int getResourceId(String name, String type) {
        return AppHolder.getInstance().getApplicationContext().getResources().getIdentifier(name, type, AppHolder.getInstance().getPackageName());
    }

    /**
     * An absent key yields an empty string, so callers cannot tell it apart from a stored empty
     * value.
     */
    public static final String getStringPref(String key) {
        return AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0).getString(key, "");
    }

    public static Long getCurrentThreadId() {
        return Long.valueOf(Thread.currentThread().getId());
    }

    /**
     * Builds a single string of the form name:(id)N:(priority)P:(group)G for the calling thread.
     */
    public static String getThreadInfo() {
        Thread t = Thread.currentThread();
        long l = t.getId();
        return t.getName() + ":(id)" + l + ":(priority)" + t.getPriority() + ":(group)" + t.getThreadGroup().getName();
    }

    public static boolean isRtl() {
        Context ctx = AppHolder.getInstance().getApplicationContext();
        // 1 is the value of View.LAYOUT_DIRECTION_RTL, so this reports whether the current
        // configuration lays out right to left.
        return ctx.getResources().getConfiguration().getLayoutDirection() == 1;
    }

    public static boolean isEmpty(String in) {
        return in == null || in.length() == 0;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; NEW_TASK is required because the start
     * comes from the application context, not an activity. Failures such as no matching handler
     * are printed and shown as a short toast; a null URL does nothing.
     */
    public static void openUrl(String url) {
        if (url != null) {
            System.out.println("WEBVIEW URL : " + url);
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivityChecked(AppHolder.getAppContext(), browserIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(AppHolder.getAppContext(), "Error: " + ex.getLocalizedMessage(), 0).show();
            }
        }
    }

    /**
     * Only a null intent is filtered out; any exception from startActivity propagates to the
     * caller.
     */
    public static void startActivityChecked(Context ctx, Intent intent) {
        if (intent == null) {
            return;
        }
        ctx.startActivity(intent);
    }

    /**
     * Opens the URL inside the app's BrowserActivity, passed as the "url" extra, unlike openUrl
     * which goes to an external handler; exceptions here are not caught.
     */
    public static void openBrowser(String url) {
        if (url != null) {
            Intent intent = new Intent(AppHolder.getAppContext(), BrowserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            AppUtils.startActivityChecked(AppHolder.getAppContext(), intent);
        }
    }

    /**
     * Maps the given ID through F24's getRawResourceId and plays the result only when it is a
     * positive resource ID.
     */
    public static void playSoundResource(int profileSoundId) {
        int soundId = F24.getInstance().getRawResourceId(profileSoundId);
        if (soundId > 0) {
            DeviceFeedback.playSound(AppHolder.getInstance().getApplicationContext(), soundId);
        }
    }

    /**
     * Plays the event's profile sound only when AppConfig reports ready and the boolean setting at
     * index 0 is on; each call starts a new thread for playback.
     */
    public static void playSoundInBackground(int eventSound) {
        if (AppConfig.getInstance().isReady() && getBooleanPref(AppConstants.SettingsKeys.settingsKeys[0], AppConstants.SettingsKeys.settingsDefaults[0])) {
            final int soundId = F24.getInstance().getProfileSoundId(eventSound);
            if (soundId > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceFeedback.playSound(AppHolder.getInstance().getApplicationContext(), soundId);
                    }
                }).start();
            }
        }
    }

    /**
     * Shows a blurred version of the image at url in the view through a Fresco postprocessor. If
     * blurBitmap signals failure by returning its input, a half-size bitmap filled with the
     * source's dominant color is shown instead.
     */
    public static void loadBlurredLogo(SimpleDraweeView draweeView, String url, final Context context) {
        Uri uri = Uri.parse(url);
        BasePostprocessor processLogo = new BasePostprocessor() {
            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                Bitmap destBitmap = AppUtils.blurBitmap(context, sourceBitmap);
                if (destBitmap == sourceBitmap) {
                    int w = sourceBitmap.getWidth() / 2;
                    int h = sourceBitmap.getHeight() / 2;
                    int color = AppUtils.getDominantColor(sourceBitmap);
                    destBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    new Canvas(destBitmap).drawColor(color);
                }
                // Wraps the result in a reference obtained from the pipeline's bitmap factory.
                CloseableReference<Bitmap> ref = bitmapFactory.createBitmap(destBitmap);
                try {
                    // The clone handed back to the pipeline holds its own reference, and closing
                    // the local one in finally leaves that clone as the only owner.
                    CloseableReference<Bitmap> clonedRef = CloseableReference.cloneOrNull(ref);
                    return clonedRef;
                } finally {
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            public String getName() {
                return "processLogo";
            }
        };
        // Passing the view's old controller lets Fresco reuse it for the new request rather than
        // discarding it.
        draweeView.setController(((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(processLogo).build())).setOldController(draweeView.getController())).build());
    }
}
