/*
 * Lets the user pick a photo from a gallery app, makes a local copy of it, runs it through the
 * uCrop screen and hands the cropped result back through ResultCallback. The host activity calls
 * init, optionally setCircleCrop, then openGallery, and must pass every onActivityResult to
 * handleActivityResult. A pick result (request code 2) reads the EXIF orientation, then either
 * downsamples and rotates the image into a file under the app's photos folder or copies its bytes
 * there, and starts the crop. A crop result (request code 69) is copied again, checked against a
 * 2048 KB limit and delivered to the callback. The picked and cropped URIs sit in static fields,
 * so both results see the same values.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCrop;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 공통으로 사용할 사진 선택에 대한 매니저 클래스 <br/>
 *
 * 1. 갤러리 열기
 * 2. Crop UI
 * 3. CROP 된 사진을 후처리(파일사이즈 등)
 * 4. 콜백
 *
 */

public class SelectPhotoManager {

    private final String tag = "SelectPhotoManager";
    /**
     * Limit in whole kilobytes for the final file; 2,097,152 bytes is 2048 KB and still passes,
     * while 2,098,176 bytes is 2049 KB and is rejected.
     */
    private final int maxImageSizeKb = 2 * 1024;
    /**
     * Starts as the URI the gallery returned and is replaced by a file URI of the prepared copy
     * when that copy is written; this is what the crop screen opens.
     */
    private static Uri sourceUri;
    /**
     * Set by startCrop and read back when the request code 69 result arrives, so it must not
     * change between the two steps.
     */
    private static Uri cropDestUri;
    /**
     * Reset to 0 at each pick, then filled from EXIF; correctOrientation only rotates for 6, 3 or
     * 8.
     */
    private int exifOrientation;
    /**
     * Chooses JPEG or PNG compression when the downsampled copy is written.
     */
    private boolean jpeg;
    private UserActivityDatabase reporter;

    private Activity activity = null;
    private Fragment fragment = null;
    private ResultCallback callback = null;
    private boolean circleCrop = false;

    private static SelectPhotoManager instance = null;

    /**
     * onError receives 3000 when no copy file exists after copying and 3001 when the copy exceeds
     * maxImageSizeKb.
     */
    public interface ResultCallback{
        void onImageReady(Bitmap resultImage, File imageFile);
        void onError(int err_code);
    }


    public SelectPhotoManager(){
        exifOrientation = 0;
        circleCrop = false;
        jpeg = false;
    }

    /**
     * Creates the shared instance on first call; init must run on it before any other public
     * method, because activity, callback and reporter start as null.
     */
    public static SelectPhotoManager getInstance(){
        if(instance == null){
            instance = new SelectPhotoManager();
        }

        return instance;
    }


    /**
     * Derives a decode sample size from a byte count so the decoded image stays near
     * AppConfig.maxCacheBytes, with 200000 as the lowest target.
     */
    private BitmapFactory.Options createSampleOptions(int inputSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        int target_size = AppConfig.maxCacheBytes;

        options.inSampleSize = 1;

        if (target_size < 200000){
            target_size = 200000;
        }

        if( inputSize > target_size){

            // A sample size of n shrinks each side by n and the pixel count by n squared, hence
            // the square root: 1,000,000 bytes against a 200,000 target gives sqrt(5) ≈ 2.24,
            // rounded up to 3.
            int n = (int)Math.ceil(Math.sqrt( (inputSize * 1.0) / target_size ));
            options.inSampleSize = n;
        }

        Logger.logError("size, target_size " + inputSize+", "+target_size + ", options.inSampleSize :" + options.inSampleSize );

        return options;
    }

    /**
     * Any orientation other than 6, 3 or 8, including the default 1, returns the same bitmap
     * object unchanged.
     */
    private Bitmap correctOrientation(Bitmap bmp, String path){
        Bitmap bRotated = bmp;

        // EXIF orientation: 6 = rotated 90°, 3 = rotated 180°, 8 = rotated 270°
        switch (exifOrientation) {
            case 6:
                bRotated = rotateImage(bmp, 90);
                break;
            case 3:
                bRotated = rotateImage(bmp, 180);
                break;
            case 8:
                bRotated = rotateImage(bmp, 270);
                break;
            default:
                break;
        }

        return bRotated;
    }

    /**
     * Decodes the whole stream at full resolution and returns null on failure, after logging to
     * the reporter; needs init to have set activity and reporter.
     */
    private Bitmap loadBitmap(Uri uri){
        Bitmap resultBitmp = null;
        java.io.InputStream in = null;
        try{

            in = activity.getContentResolver().openInputStream(uri);
            if(Logger.debugEnabled){
                Logger.logError("convertUriToBitmap : "+ in.available());
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            resultBitmp = BitmapFactory.decodeStream(in, null, options);
            if(resultBitmp == null){
                reporter.logActivity("photo_manager", "convertUriToBitmap bitmap null");
                Logger.logException(new NullPointerException("convertUriToBitmap bitmap null"));
            }

            if(in!=null) {
                in.close();
            }

        } catch (java.io.FileNotFoundException e) {

            Logger.logException(e);
            reporter.logActivity("photo_manager", "convertUriToBitmap FileNotFoundException : "
                    + e.toString());
        }catch (java.io.IOException e){
            Logger.logException(e);
            reporter.logActivity("photo_manager", "convertUriToBitmap IOException : "
                    + e.toString());
        }finally {
            if(in!=null) {
                try {
                    in.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }

        return resultBitmp;
    }

    /**
     * Overwrites dst; a read or write failure is rethrown as IllegalStateException, which
     * handleActivityResult catches.
     */
    private void copyStreamToFile(InputStream in, File dst) {
        try (FileOutputStream out = new FileOutputStream(dst, false)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the content at uri into dst, replacing what was there.
     */
    private void copyUriToFile(Uri uri, File dst) {
        InputStream in;
        try {
            in = activity.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the source cannot be opened, dst is left as it was, so a file the caller created
            // stays empty.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }



        try (FileOutputStream out = new FileOutputStream(dst, false)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial file makes the caller's exists check fail and report error
            // 3000.
            dst.delete();
        }



        try {
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a fresh destination file and the current sourceUri to the crop screen; the result
     * returns through the activity's onActivityResult.
     */
    private void startCrop() {

        cropDestUri = createImageUri();

        // Crop this file
        UCrop uCrop = UCrop.of(sourceUri, cropDestUri);
        UCrop.Options options = new UCrop.Options();

        // A circular crop only dims outside a circle and sets no aspect ratio, while the normal
        // crop is held to a 1:1 square.
        if(circleCrop){
            options.setCircleDimmedLayer(true);
        }else {
            uCrop.withAspectRatio(1.0f, 1.0f);
        }

        options.setAllowedGestures(0, 1, 0);
        options.setToolbarColor(Color.parseColor("#383f4b"));
        uCrop.withOptions(options);

        uCrop.start(activity);
    }

    private File createImageFile() {

        // Names use whole seconds since the epoch, so two calls in the same second give the same
        // path.
        String imageFileName = "" + System.currentTimeMillis() / 1000 + ".png";
        File storageDir = activity.getExternalFilesDir("/photos/");
        if (storageDir != null) {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            return new File(storageDir, imageFileName);
        }
        return null;
    }

    /**
     * Same folder and naming as createImageFile, returned as a file URI for the crop screen.
     */
    private Uri createImageUri(){

        String imageFileName = "" + System.currentTimeMillis() / 1000 + ".png";
        File storageDir = activity.getExternalFilesDir("/photos/");

        if (storageDir != null) {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            return Uri.fromFile( new File(storageDir, imageFileName) );
        }

        return null;
    }


    /**
     * 선택된 사진을 파일로 복사하고 파일 크기를 확인한 뒤 콜백을 실행한다.
     */
    private void processSelectedImage(Uri uri) {

        if (uri == null) {
            Logger.logException(new NullPointerException("processImageAndSendResult uri is null"));
            return;
        }

        // Decoded at full size only to pass to the callback; if decoding fails the method returns
        // with no callback at all.
        Bitmap resultBitmap = loadBitmap(uri);
        if(resultBitmap == null){
            return;
        }

        File imageFile = createImageFile();
        if (imageFile != null) {
            try {
                // Creating the file first means that when copyUriToFile cannot open the source, an
                // empty file still exists and passes the check below with a size of 0 KB.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            copyUriToFile(uri, imageFile);
        }

        // 파일 생성에 문제가 있을경우 오류처리
        if(imageFile == null || !imageFile.exists()){
            // process fail.
            callback.onError(3000);
            return;
        }

        // 파일의 사이즈를 체크하고 허용값보다 큰경우 오류처리
        long long_file_size = imageFile.length() / 1024;
        String str_file_size = String.valueOf(long_file_size);
        int file_size = Integer.parseInt(str_file_size);
        Logger.logError( "processImageAndSendResult file size : " + file_size + "kb");
        // For a 3,000,000-byte file, 3,000,000 / 1024 is 2929 KB, which is over 2048, so
        // onError(3001) fires and the bitmap is not delivered.
        if(file_size > maxImageSizeKb){
            callback.onError(3001);
            Logger.logException(new NullPointerException("processImageAndSendResult MAX_IMAGE_SIZE"));
            return;
        }else{

            callback.onImageReady(resultBitmap, imageFile);
        }

    }

    private Bitmap rotateImage(Bitmap source, float angle) {

        Logger.logDebug("selectPhotoManger, rotateImage : angle : " + angle);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is on; for 90 or 270 degrees the result's width and height are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Records which package answers an image pick intent; called only when the picked URI cannot
     * be opened.
     */
    private void logGalleryPackage(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ResolveInfo resolveInfo =
                activity.getPackageManager().resolveActivity(intent,0);
        if(resolveInfo!=null) {
            Logger.logCrashlyticsKey("galley", resolveInfo.activityInfo.packageName);
        }
    }

    public void init(ResultCallback _callback, Activity _activity){
        this.callback = _callback;
        this.activity = _activity;
        reporter = UserActivityDatabase.Companion.getInstance(activity);
        // Turns circular cropping off, so setCircleCrop has effect only when called after init.
        circleCrop = false;
    }

    public void clearPhotoFolder(){

        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SomeDay");



        // Deletes only the direct children; a subfolder that still holds files stays, and then the
        // folder's own delete below fails.
        if (folder.isDirectory()) {

            if (folder.listFiles() != null) {
                for (File child : folder.listFiles())
                {
                    if(child.delete()) {
                        Logger.logDebugDefault("deleted : " + child.getName() );
                    }else{
                        Logger.logDebugDefault("not deleted : " + child.getName() );
                    }
                }
            }
        }

        // Delete the folder itself
        if(folder.delete()){
            Logger.logDebugDefault("folder deleted : " + folder.getName() );
        }else{
            Logger.logDebugDefault("folder not deleted : " + folder.getName() );
        }

    }

    public void openGallery(boolean isFragment, int resultCode){

        // Sets a shared AppConfig flag before the gallery opens.
        AppConfig.isLoggedIn = true;

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        String targetManufacturer = "samsung";
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer != null) {
            if (manufacturer.equalsIgnoreCase(targetManufacturer)) {
                // On that manufacturer the pick goes to its own gallery package; if that package
                // is not there, the catch below opens a chooser.
                photoPickerIntent.setPackage("com.sec.android.gallery3d");
            }
        }
        try {
            photoPickerIntent.putExtra(
                    Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
            // Request code 2 is the value handleActivityResult checks for a pick, whichever branch
            // starts the activity.
            activity.startActivityForResult(photoPickerIntent, 2);

        }catch(ActivityNotFoundException e1){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"), 2);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, android.content.Intent data){

        // The crop result is handled without checking resultCode, and sourceUri is not used here.
        if(requestCode == 69){
            processSelectedImage(cropDestUri);
        }else if (requestCode == 2) {

            // A cancelled pick or empty data ends here without calling the callback.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            android.content.ContentResolver cr = activity.getContentResolver();
            sourceUri = data.getData();
            exifOrientation = 0;
            java.io.InputStream in = null;

            try {
                String mimeType = cr.getType(sourceUri);
                jpeg = false;
                if(mimeType != null) {
                    // A MIME type containing "jp", as in image/jpeg, marks the source as JPEG for
                    // the later compression choice.
                    jpeg = mimeType.contains("jp");
                }
                Logger.logError("PICK_FROM_FILE : type : " + mimeType);
                in = activity.getContentResolver().openInputStream(sourceUri);

                if (in != null) {
                    // Read the EXIF orientation, 1 (normal) when missing
                    ExifInterface exif = new ExifInterface(in);
                    // ExifInterface consumes this stream, which is why a second stream is opened
                    // for the image data.
                    exifOrientation = exif.getAttributeInt("Orientation", 1);
                    Logger.logError("copied_source_img_orientation : " + exifOrientation);
                    in.close();
                }

                // Reopen the stream to read the image data
                in = activity.getContentResolver().openInputStream(sourceUri);

                // available() serves as the size estimate for the sample-size calculation.
                int sizeOfSourceImage = in.available();
                Logger.logError("inputStream.available() : " + sizeOfSourceImage);

                // heic 포맷의 이미지는 available 값으로는 사이즈를 유추할 수 없다.
                // 문제 해결을 위해 3배 하도록 한다.
                if(mimeType != null){
                    if (mimeType.equals("image/heic")) {
                        sizeOfSourceImage = sizeOfSourceImage * 3;
                    }
                }

                BitmapFactory.Options options = createSampleOptions(sizeOfSourceImage);
                // Rotated images (EXIF 6, 3, 8) are always downsampled
                if(options.inSampleSize == 1 && (exifOrientation == 6
                        || exifOrientation == 3
                        || exifOrientation == 8)){
                    // Forcing a sample size of 2 sends rotated images into the decode branch, the
                    // only path that calls correctOrientation; the copy branch keeps the original
                    // bytes and their orientation.
                    options.inSampleSize = 2;
                }

                if (options.inSampleSize > 1) {
                    Bitmap resampledBitmap = BitmapFactory.decodeStream(in, null, options);
                    // The empty path argument is not read; rotation depends on exifOrientation
                    // alone.
                    resampledBitmap = correctOrientation(resampledBitmap, "");
                    in.close();

                    File storageDir = activity.getExternalFilesDir("/photos/");
                    // If the folder is unavailable or decoding returned null, no file is written
                    // and sourceUri keeps the gallery URI.
                    if (storageDir != null && resampledBitmap!=null) {
                        if (!storageDir.exists()) {
                            storageDir.mkdirs();
                        }

                        // Each pick overwrites the same file name in the photos folder.
                        File resampledFile = new File(storageDir, "source_resized.png");
                        resampledFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(resampledFile);
                        if(jpeg) {
                            resampledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }else{
                            resampledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                        fos.close();
                        sourceUri = Uri.fromFile(resampledFile);
                        if(Logger.debugEnabled){
                            long file_size = resampledFile.length();
                            file_size = file_size/1024;
                            String str_file_size = String.valueOf(file_size);

                            Logger.logError( "PICK_FROM_FILE file 1 : size : " + Integer.parseInt(str_file_size) + "kb" );
                        }
                    }


                } else {

                    // Small, unrotated images are copied byte for byte without decoding.
                    File storageDir = activity.getExternalFilesDir("/photos/");
                    File resampledFile = new File(storageDir, "source_resized.png");
                    resampledFile.createNewFile();
                    copyStreamToFile(in, resampledFile);
                    in.close();

                    sourceUri = Uri.fromFile(resampledFile);
                    if(Logger.debugEnabled){
                        long file_size = resampledFile.length();
                        file_size = file_size/1024;
                        String str_file_size = String.valueOf(file_size);

                        Logger.logError( "PICK_FROM_FILE file 2 : size : " + Integer.parseInt(str_file_size) + "kb" );
                    }
                }



            } catch (java.io.FileNotFoundException e) {
                // Only this failure also records the gallery package for later diagnosis.
                logGalleryPackage();
                e.printStackTrace();
                Logger.logException(e);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                Logger.logException(e);
            } catch (SecurityException e) {
                e.printStackTrace();
                Logger.logException(e);
            } catch (IllegalStateException e) {
                // Covers the exception copyStreamToFile throws when copying fails.
                e.printStackTrace();
                Logger.logException(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException ignored) {
                    }
                }
            }
            // Cropping starts even when the steps above failed, in which case sourceUri may still
            // be the gallery URI.
            try {
                // Crop the image with uCrop
                startCrop();
            } catch (ActivityNotFoundException e) {

                // Without the crop screen the picked image goes straight to size checking and the
                // callback, uncropped.
                processSelectedImage(sourceUri);
            }
        }
    }

    public void setCircleCrop(boolean isCircle){
        circleCrop = isCircle;
    }
}
