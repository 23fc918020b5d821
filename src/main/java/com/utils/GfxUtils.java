/*
 * Static Android bitmap helpers that draw a drawable at its natural size, mask a bitmap to rounded
 * corners, scale one into a centered fixed-size frame, and write one to a PNG file. The image
 * helpers return a new ARGB_8888 bitmap, and no state is shared between calls.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;

public class GfxUtils {
    public static void paintDrawable(Canvas c, Drawable d, int x, int y){
        // Bounds must be set before draw, because the drawable paints inside its current bounds.
        d.setBounds(x, y, x + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
        d.draw(c);
    }

    //Returns a copy of source with rounded corners; source itself is left untouched.
    public static Bitmap getRoundedBitmap(Bitmap source, float r){
        int w = source.getWidth();
        int h = source.getHeight();

        Bitmap rounder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(rounder);
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setColor(0xff000000);

        // Only this shape's alpha matters, since it serves as the mask below.
        cv.drawRoundRect(new RectF(0, 0, w, h), r, r, xferPaint);

        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap tmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas destinationCanvas = new Canvas(tmp);
        destinationCanvas.drawBitmap(source, 0, 0, null);
        // DST_IN keeps the source pixels only where the mask is opaque, so the corners become
        // transparent.
        destinationCanvas.drawBitmap(rounder, 0,0, xferPaint);
        rounder.recycle();
        return tmp;
    }

    //fit bitmap to dest (w,h), centered; aspectFill crops, otherwise letterboxes.
    public static Bitmap getResizedBitmap(Bitmap source, int destW, int destH, boolean aspectFill){
        int w = source.getWidth();
        int h = source.getHeight();
        float horizontalRatio = (float)destW / w;
        float verticalRatio = (float)destH /h;

        float ratio;
        // Example: a 200x100 source into 100x100 gives ratios 0.5 and 1.0; fill takes 1.0
        // (200x100, oX -50, sides cropped), fit takes 0.5 (100x50, oY 25).
        if (aspectFill) ratio = Math.max(horizontalRatio, verticalRatio);
        else  ratio = Math.min(horizontalRatio, verticalRatio);
        int newW = (int) (w * ratio);
        int newH = (int) (h * ratio);
        int oX = (destW-newW )/2;
        int oY = (destH - newH) / 2;

        Bitmap tmp= Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(tmp);
        cv.drawBitmap(source, new Rect(0,0, w,h), new Rect(oX, oY, oX + newW, oY + newH), null);
        return tmp;
    }

    public static boolean savePng (Bitmap bm, String filename) {
        boolean result = false;
        try (FileOutputStream fo = new FileOutputStream(filename)) {
            // PNG is lossless, so the quality argument has no effect.
            bm.compress( Bitmap.CompressFormat.PNG, 100, fo);
            result = true;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return result;
    }

}
