/*
 * Between start and stop, a content observer on the external image store runs on the main thread
 * for each change. onImageAdded reads the newest image id and acts only when it is higher than the
 * last one seen, so changes that add no newer image are ignored. For a new image it calls
 * onCallback, then reads the image's folder and name and calls showCapturedWarning when they
 * contain "screenshot" in any letter case. start records the current newest id first, so images
 * that existed before it never count.
 */
package capture;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the device's image store while started and tells its listener when a new image is added,
 * and with a warning when that image is a screenshot (its name or folder says "screenshot").
 */
public class PhotoHelper {

    public interface Listener {
        /** A new image was added to the image store. */
        void onCallback();

        /** The new image is a screenshot; message names it. */
        void showCapturedWarning(String message);
    }

    private final Activity activity;
    private final Listener listener;
    private ContentObserver observer;
    /**
     * Highest image id seen so far; -1 when the store was empty or the query failed.
     */
    private long lastImageId = -1;

    public PhotoHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        // Stops a second registration; calling start again after stop registers anew.
        if (observer != null || activity == null) return;
        // Read before registering, so only images added after this point count as new.
        lastImageId = newestImageId();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onImageAdded(uri);
            }
        };
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        if (observer == null) return;
        activity.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private void onImageAdded(Uri uri) {
        long id = newestImageId();
        // One addition can bring several change notifications; the id comparison reports each new
        // image only once.
        if (id <= lastImageId) return;
        lastImageId = id;
        listener.onCallback();
        String name = latestImageName(uri);
        // The check runs on folder plus name, so an image in a folder called Screenshots matches
        // as well as one whose file name says so.
        if (name != null && name.toLowerCase().contains("screenshot")) {
            listener.showCapturedWarning(name);
        }
    }

    private long newestImageId() {
        String[] columns = {MediaStore.Images.Media._ID};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media._ID + " DESC")) {
            // An empty store or a failed query gives -1, which any real id exceeds.
            if (cursor == null || !cursor.moveToFirst()) return -1;
            return cursor.getLong(0);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String latestImageName(Uri uri) {
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH};
        // When the notification carries a uri it is queried directly; otherwise the whole store is
        // queried, and the DATE_ADDED order puts the newest image first.
        Uri target = uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = activity.getContentResolver().query(target, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            String name = cursor.getString(0);
            String path = cursor.getString(1);
            // Joins folder and name, e.g. Pictures/Screenshots/ and Screenshot_1.png give
            // Pictures/Screenshots/Screenshot_1.png; a null part becomes empty.
            return (path != null ? path : "") + (name != null ? name : "");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
