/*
 * Crops the largest centred square from the photo, then paints it through a clamped BitmapShader
 * as a circle on a transparent ARGB_8888 bitmap of the same size.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the profile photo shown as a push notification's large icon: the
 * centre square of the photo, cut to a circle.
 */
public class ProfileImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 300x200 photo, size is 200, x is 50 and y is 0, which keeps the middle 200x200.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return source itself when the square is the whole image, and that
        // bitmap is still needed, so it is recycled only when it is a different one.
        if (squared != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // The shader has finished drawing, so the square copy is no longer needed; result is a
        // separate bitmap.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // The transformation has no parameters, so a fixed key lets Picasso share cached results.
        return "profile_circle";
    }
}
