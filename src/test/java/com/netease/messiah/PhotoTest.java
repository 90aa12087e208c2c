/*
 * Drives Photo.selectPhoto through its AlertDialog choices under Robolectric. Camera or library
 * leads to a crop activity whose output is saved as a JPEG under the initPath directory and
 * reported to the engine with its size. A path that cannot be used, or a cancel, reports an empty
 * path with 0 by 0. The jpeg helper writes real images for the camera, picker and crop results
 * that the test feeds back with receiveResult.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private MessiahActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
    }

    private static void jpeg(File file, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Quality 90 JPEG of a blank bitmap gives a decodable file of exactly w by h pixels.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Opens the chooser, presses one of its buttons, runs the posted work on the main looper and
     * returns the intent Photo then started for a result.
     */
    private Intent choose(boolean square, int button) {
        Photo.getInstance().selectPhoto(square);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraAndLibraryLeadToCropAndTheCropBecomesAJpegForTheEngine() throws Exception {
        Photo.initPath(activity.getFilesDir().getPath());
        // Caps the saved image at 300 by 300; a larger crop is scaled down and keeps its aspect
        // ratio.
        Photo.getInstance().setMaxClipSize(300, 300);
        ShadowActivity shadow = shadowOf(activity);

        Intent camera = choose(true, DialogInterface.BUTTON_POSITIVE);
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to the EXTRA_OUTPUT uri, so the test puts a 400 by 400 JPEG
        // there before answering.
        jpeg(new File(shot.getPath()), 400, 400);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // A camera shot goes straight to crop, with the shot's uri as the crop's data.
        assertEquals(shot, shadow.getNextStartedActivityForResult().intent.getData());

        Intent pick = choose(false, DialogInterface.BUTTON_NEUTRAL);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        jpeg(picked, 1200, 600);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 1200 by 600 pick must ask for a 2 to 1 crop, so aspect_x divided by aspect_y is 2.
        assertEquals(2, crop.getIntExtra("aspect_x", 0) / crop.getIntExtra("aspect_y", 0));
        jpeg(new File(cropped.getPath()), 1200, 600);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        File saved = new File(activity.getFilesDir(), "LocalData/capture_img/photo.jpg");
        // 1200 by 600 fits in 300 by 300 only at scale 0.25, giving 300 by 150, which is both the
        // reported size and the stored height.
        assertEquals("Photo.OnGetPhotoPathCallback(" + saved.getPath() + ", 300, 150)",
                EngineTest.lastCall("Photo.OnGetPhotoPathCallback"));
        assertEquals(150, BitmapFactory.decodeStream(new FileInputStream(saved)).getHeight());
    }

    @Test
    public void disabledPathAnswersEmpty() throws Exception {
        File notADirectory = new File(activity.getCacheDir(), "file");
        notADirectory.createNewFile();
        // A regular file cannot serve as a directory, so selection answers empty at once.
        Photo.initPath(notADirectory.getPath());
        Photo.getInstance().selectPhoto(true);
        assertEquals("Photo.OnGetPhotoPathCallback(, 0, 0)", EngineTest.lastCall("Photo.OnGetPhotoPathCallback"));
    }

    @Test
    public void cancelAnswersEmpty() {
        Photo.initPath(activity.getFilesDir().getPath());
        Photo.getInstance().selectPhoto(true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Photo.OnGetPhotoPathCallback(, 0, 0)", EngineTest.lastCall("Photo.OnGetPhotoPathCallback"));
    }
}
