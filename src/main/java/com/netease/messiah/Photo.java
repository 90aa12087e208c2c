/*
 * Lets native code get a photo from the camera or the gallery, cropped and saved as a bounded
 * JPEG. initPath must run first: until it succeeds, selectPhoto answers at once with an empty
 * path. After that, selectPhoto shows a dialog. The camera writes into a fixed capture file, and a
 * gallery pick comes back as a Uri. Either image is cropped into a cache file, as a square or at
 * the source's own aspect. The cropped image is then downsampled, clamped to the size bounds,
 * compressed to photo.jpg, and reported through OnGetPhotoPathCallback. Results reach this class
 * only when the host activity passes them to onActivityResult.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.netease.zhdld.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {

    static{
        // Loads the native libraries when the class is first used, so the native methods below can
        // be bound.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    /**
     * Static, but assigned through each constructor call, so every instance uses the activity of
     * the most recently built one.
     */
    private static Activity m_activity;

    public static Photo instance;

    // 提供Native调用的接口
    public static native void NativeRegisterClass();

    /**
     * Gets the saved JPEG path and its final size, or an empty path with 0x0 when photos are
     * turned off or the user cancels the picker.
     */
    public static native void OnGetPhotoPathCallback(String path, int width, int height);

    /**
     * Returns the last constructed instance, or null after logging; static methods such as
     * initPath use it without checking.
     */
    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null)
        {
            Log.d("Messiah Photo", "instance is null");
        }
        return instance;
    }

    /**
     * Publishes itself as the singleton and derives the camera request code from its hash; a hash
     * of -12345 gives 12345. On API 24 or later, with the app also targeting 24 or later, it then
     * replaces the VM policy.
     */
    public Photo (Activity activity)
    {
        this.m_activity = activity;
        instance = this;

        REQUEST_CAPTURE = Math.abs(this.hashCode());
        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int targetApi = this.m_activity.getApplicationInfo().targetSdkVersion;
            if(targetApi >= Build.VERSION_CODES.N) {
                detectFileUriExposure();
            }
        }
    }

    /**
     * Installs a policy built from an empty builder, so the policy in force has no checks and file
     * Uris can be handed to other apps without a StrictMode penalty; the detect call comes after
     * build and affects only the builder.
     */
    @SuppressLint("NewApi")
    public void detectFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void initialize(){
        NativeRegisterClass();
    }
    /**
     * Directory under the path given to initPath that holds the camera capture and the final
     * photo.jpg; null until initPath runs.
     */
    private String m_pick_root = null;

    /**
     * The capture file receives the camera's full image and the crop file in the activity cache
     * receives the cropper's output; both stay null if initPath could not create a directory.
     */
    private File m_captureFile = null, m_cropFile = null;
    /**
     * False until initPath succeeds; while false, selectPhoto answers immediately with an empty
     * path.
     */
    private boolean m_enable = false;
    /**
     * Set by each selectPhoto call and read when a crop starts: true forces a 1:1 box, false keeps
     * the source's proportions.
     */
    private boolean m_asSquare=true;
    /**
     * Pixel bounds used three ways: as the decode sampling target, as the clamp for the saved
     * size, and for the JPEG quality curve.
     */
    private int m_maxWidth = 1024, m_maxHeight = 1024;
    /**
     * Replaced in the constructor by the hash-based code that onActivityResult compares to
     * recognise the camera result.
     */
    private int REQUEST_CAPTURE = 1;
    /**
     * 设置图片存储目录，并准备拍照及裁剪用的文件
     *
     * @param path 存储根目录
     */
    public static void initPath(String path) {
        // Needs a constructed instance. Enables first, then turns itself back off if either
        // directory cannot be made.
        instance.m_enable = true;
        instance.m_pick_root = path + "/LocalData/capture_img";


        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));
        File pickRoot = new File(instance.m_pick_root);
        if(!pickRoot.exists()) {
            pickRoot.mkdirs();
            if(!pickRoot.exists()) { // 如果创建失败就不再进行相关操作
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", pickRoot.getPath()));
            }
        }
        // The cache directory is checked too because the crop output lives there.
        if(!instance.m_activity.getCacheDir().exists()) {
            instance.m_activity.getCacheDir().mkdirs();
            if(!instance.m_activity.getCacheDir().exists()) { // 如果创建失败就不再进行相关操作
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", instance.m_activity.getCacheDir().getPath()));
            }
        }
        // File objects are built only when both directories exist; otherwise they keep whatever
        // they held before.
        if(instance.m_enable){
            instance.m_captureFile = new File(pickRoot, "messiah_capture.jpg");
            instance.m_cropFile = new File(instance.m_activity.getCacheDir(), "cropped");
        }
    }

    /**
     * Ignored unless both sides are positive, so a zero or negative side keeps the previous
     * bounds.
     */
    public void setMaxClipSize(int w, int h) {
        if(w > 0 && h > 0) {
            m_maxWidth = w;
            m_maxHeight = h;
        }
    }

    public void selectPhoto(boolean asSquare) {
        Log.d("Messiah Photo", "Photo selectPhoto");
        // Answers at once, so native code is not left waiting when initPath never succeeded.
        if(!m_enable) {
            OnGetPhotoPathCallback( "", 0, 0);
            return;
        }
        m_asSquare = asSquare;
        // Built on the caller's thread; only creation and showing are posted to the UI thread
        // below. Because the dialog is not cancelable, only its buttons close it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
            .setTitle(R.string.messiah_pick_image)
            .setIcon(R.drawable.ic_launcher)
            .setCancelable(false)
            .setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                        int which) {
                    // Recreates the directory if it has gone. The camera writes the full image
                    // into this file, and its answer returns under REQUEST_CAPTURE.
                    if (!m_captureFile.exists()) {
                        m_captureFile.getParentFile().mkdirs();
                    }

                    Uri fileUri = Uri.fromFile(m_captureFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
                    m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
                }

            })
            .setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog,
                        int which) {
                    Log.d("Messiah Photo", "Photo messiah_pick_from_library");
                    // Starts the library's gallery picker; its answer returns under
                    // Crop.REQUEST_PICK.
                    Crop.pickImage(m_activity);
                }
            })
            .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // A cancel answers like a disabled picker, so native code does not wait forever.
                    OnGetPhotoPathCallback("", 0, 0);
                }
            });

        // Deletes files left from an earlier run first, so the capture-file exists check in
        // onActivityResult passes only for an image the camera has just written.
        Runnable task = new Runnable(){
            public void run(){
                if(m_cropFile.exists()) {
                    m_cropFile.delete();
                }
                if(m_captureFile.exists()) {
                    m_captureFile.delete();
                }
                builder.create().show();
            }
        };
        // Dialogs must be shown on the UI thread, so both cleanup and show are posted there.
        m_activity.runOnUiThread(task);

    }

    /**
     * Finds the largest power of two that keeps both halved sides at or above the request. For a
     * 4000x3000 image and a 1024x1024 request, the halves are 2000x1500: at 1 both are at least
     * 1024, so it doubles to 2; then 1500/2 = 750 is too small, so 2 is returned and the decode is
     * 2000x1500. Returns 1 unless both sides exceed the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight && width > reqWidth ) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));
        return inSampleSize;
    }

    /**
     * Decodes only the source's bounds and passes its width and height as the crop aspect, so the
     * crop box keeps the image's shape; an open failure propagates as IOException.
     */
    public static Crop cropWithAspect(Context ctx, Uri srcUri, Crop crop) throws IOException{
        BitmapFactory.Options options = new BitmapFactory.Options();
        ContentResolver contentResolver = ctx.getContentResolver();
        InputStream srcStream = contentResolver.openInputStream(srcUri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(srcStream, null, options);
        srcStream.close();
        return crop.withAspect(options.outWidth, options.outHeight);
    }

    /**
     * Reads the source twice: a bounds-only pass to choose inSampleSize, then a real decode on a
     * freshly opened stream, since the first pass consumed the first stream. Returns
     * BitmapFactory's result, which is null for undecodable data.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context ctx, Uri srcUri, int reqWidth, int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        ContentResolver contentResolver = ctx.getContentResolver();
        InputStream srcStream = contentResolver.openInputStream(srcUri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(srcStream, null, options);
        srcStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        srcStream = contentResolver.openInputStream(srcUri);
        Bitmap bitmap = BitmapFactory.decodeStream(srcStream, null, options);
        srcStream.close();
        return bitmap;
    }

    // onActivityResult返回剪切好的图片
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        // Handles the three steps in order: a camera or gallery result starts a crop, and a crop
        // result saves the photo. Returns true for any of these request codes whatever the result
        // code, and false otherwise so the host can route the result elsewhere.
        if (requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A crop starts only if the camera wrote the capture file and initPath
                    // prepared a crop file; a cancelled or failed capture ends here without any
                    // native callback.
                    if (m_captureFile.exists() && null != m_cropFile) {
                        Uri dest = null, src = null;
                        src = Uri.fromFile(m_captureFile);
                        dest = Uri.fromFile(m_cropFile);
                        if (null != src && dest != null) {
                            Crop crop = new Crop(src).output(dest);
                            if(crop != null) {
                                // Square box, or the source's own proportions, as chosen in
                                // selectPhoto.
                                if(m_asSquare) {
                                    crop = crop.asSquare();
                                }else {
                                    crop = cropWithAspect(m_activity, src, crop);
                                }
                            }
                            if(crop != null) {
                                crop.start(m_activity);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Failures such as an unreadable source are only logged, and native code then
                    // gets no callback for this request.
                    ex.printStackTrace();
                }
            }
            return true;
        } else if(requestCode == Crop.REQUEST_PICK) {
            Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picked image's Uri comes from the result intent's data; it is cropped
                    // into the same cache file as a camera shot.
                    if (null != m_cropFile && null != result) {
                        Uri dest = null, src = null;
                        src = result.getData();
                        dest = Uri.fromFile(m_cropFile);
                        if (null != src && dest != null) {
                            Crop crop = new Crop(src).output(dest);
                            if(crop != null) {
                                if(m_asSquare) {
                                    crop = crop.asSquare();
                                }else {
                                    crop = cropWithAspect(m_activity, src, crop);
                                }
                            }
                            if(crop != null) {
                                crop.start(m_activity);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
            return true;
        } else if (requestCode == Crop.REQUEST_CROP) {
            Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
            if (resultCode == Activity.RESULT_OK) {
                File f = null;
                try {
                    // The cropped image is downsampled toward the bounds first; if it cannot be
                    // decoded, the request ends without a native callback.
                    Uri dest = Crop.getOutput(result);
                    String path = "";
                    int width = 0, height = 0;
                    Bitmap sampledBitmap = decodeSampledBitmapFromUri(m_activity, dest, m_maxWidth, m_maxHeight);
                    if(sampledBitmap == null) {
                        return true;
                    }

                    // The saved photo always has this one name under the pick root, replacing the
                    // previous photo.
                    f = new File(m_pick_root, "photo.jpg");
                    if(f.exists()) {
                        f.delete();
                    }

                    path = f.getAbsolutePath();
                    width = sampledBitmap.getWidth(); height = sampledBitmap.getHeight();
                    // The byte size is only logged; getByteCount exists from API 12, so older
                    // devices multiply row bytes by height instead.
                    int size = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? (sampledBitmap.getRowBytes() * sampledBitmap.getHeight()) : sampledBitmap.getByteCount();
                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, size));

                    // Both sides shrink by the same factor, so a clamped image keeps its aspect
                    // ratio.
                    if(width > m_maxWidth || height > m_maxHeight) {
                        // For a 2000x1500 decode with 1024x1024 bounds, scale is min(0.512, 0.683)
                        // = 0.512, giving 1024x768.
                        float scale = Math.min((float) m_maxWidth / width, (float) m_maxHeight / height);
                        width = Math.round(width * scale);
                        height = Math.round(height * scale);
                    }

                    // Quality falls linearly from 100 at an area of 256x256 to 70 at the full
                    // bound area. For 1024x1024 bounds and a 1024x768 result, the slope is 0.3 /
                    // (1048576 - 65536) and the area is 720896 above the base, so the ratio is
                    // about 0.78 and quality is about 78. If either bound is 256 or less, quality
                    // stays 100.
                    int quality = 100;
                    if(m_maxWidth > 256 && m_maxHeight > 256) {
                        final int baseBound = 256 * 256;
                        // 图片越大压缩质量越低，取值范围为70~100
                        double quality_bound = 0.3 / ((double) (m_maxWidth * m_maxHeight) - baseBound);
                        double quality_ratio = 1 + quality_bound * (baseBound - (double) (width * height));
                        quality_ratio = Math.max(0.7, quality_ratio);
                        quality_ratio = Math.min(1.0, quality_ratio);
                        quality = (int) (quality_ratio * 100.0);
                    }

                    // Produces the final pixel size with filtering; the source is recycled only
                    // when it is a different object from the result, because recycling the
                    // returned bitmap would break the compress below.
                    Bitmap dstBitmap = Bitmap.createScaledBitmap(sampledBitmap, width, height, true);
                    if (null != sampledBitmap && !sampledBitmap.equals(dstBitmap) && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                        sampledBitmap = null;
                    }

                    //compress to jpg
                    FileOutputStream fos = new FileOutputStream(f);
                    // Writes the JPEG and frees its pixels; the log reads the file size from the
                    // still-open stream before it is closed.
                    dstBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    if (null != dstBitmap && !dstBitmap.isRecycled()) {
                        dstBitmap.recycle();
                        dstBitmap = null;
                    }

                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, fos.getChannel().size()));
                    fos.close();
                    // Native code gets the absolute path and the scaled size only after the file
                    // is closed; the temporary capture and crop files are removed afterwards.
                    OnGetPhotoPathCallback(path, width, height);

                    if(m_captureFile.exists()) {
                        m_captureFile.delete();
                    }
                    if(m_cropFile.exists()) {
                        m_cropFile.delete();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            } else if (resultCode == Crop.RESULT_ERROR) {
                Log.d("Messiah Photo",
                        String.format("Photo Crop Error: " + Crop.getError(result).getMessage()));
            }
            return true;
        }
        return false;
    }
}
