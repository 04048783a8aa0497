package image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Mosaic for the photo of a member whose profile is not public: the picture is scaled down to
 * blocks of BLOCK_SIZE pixels and back up without filtering, so only coarse colour blocks remain.
 */
public class PhotoTransformation implements Transformation {

    private static final int BLOCK_SIZE = 24;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int smallWidth = Math.max(1, width / BLOCK_SIZE);
        int smallHeight = Math.max(1, height / BLOCK_SIZE);
        Bitmap small = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, false);
        Bitmap mosaic = Bitmap.createScaledBitmap(small, width, height, false);
        if (small != mosaic && small != source) {
            small.recycle();
        }
        if (mosaic != source) {
            source.recycle();
        }
        return mosaic;
    }

    @Override
    public String key() {
        return "mosaic_" + BLOCK_SIZE;
    }
}
