/*
 * Copies a bitmap into a new ARGB_8888 bitmap of the same size by filling a rounded rectangle with
 * a shader over the source. Pixels outside the rounded corners are never painted, so they stay
 * fully transparent.
 */
package app.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Makes a copy of a bitmap with its corners rounded to the given radius in pixels.
 */
public final class BitmapRounder {
    public static final BitmapRounder INSTANCE = new BitmapRounder();

    private BitmapRounder() {
    }

    public final Bitmap round(Bitmap bitmap, int radiusPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A radius of 0 draws a plain rectangle, which gives an unrounded copy.
        new Canvas(output).drawRoundRect(bounds, radiusPx, radiusPx, paint);
        return output;
    }
}
