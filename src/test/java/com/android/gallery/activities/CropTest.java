/*
 * Drives the viewer's crop action end to end. The menu item starts the crop library's screen for a
 * result, that screen runs for real to write the cropped file, and the result is handed back to
 * the viewer, which saves a copy into the gallery folder. The second test covers the error result,
 * and a GIF that is refused before anything starts.
 */
package com.android.gallery.activities;

import static com.android.gallery.Host.folder;
import static com.android.gallery.Host.open;
import static com.android.gallery.Host.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.gallery.Host;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropTest
{
    private File folder;

    @Before
    public void setUp()
    {
        Host.setUp();
        // Each test puts its pictures in a "Crops" folder on external storage.
        folder = folder("Crops");
    }

    @Test
    public void cropsSquareAndSavesTheResultInTheGalleryFolder() throws Exception
    {
        File medium = picture(folder, "photo.jpg", Color.RED, 1000000);
        ViewPagerActivity activity = open(medium);
        shadowOf(activity).clickMenuItem(com.anamer.gallery.R.id.menu_crop);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request asks for a 1:1 aspect and names the source file as data and a "cropped" file
        // in the app's cache as the output.
        assertEquals(Crop.REQUEST_CROP, started.requestCode);
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(medium), started.intent.getData());
        assertEquals(1, started.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, started.intent.getIntExtra("aspect_y", 0));
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "cropped")), output);

        // The crop screen is built from the very intent the viewer started, so it reads the same
        // source, aspect and output.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // the screen prepares and saves the crop on threads of its own: Done takes effect once it is ready
        for (int i = 0; i < 200 && !crop.isFinishing(); i++)
        {
            // At most 200 tries 50 ms apart, about 10 seconds, before the result is checked.
            ShadowLooper.idleMainLooper();
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), bounds);
        // The cropped file is square, 24 pixels a side, cut from the 40 × 30 picture.
        assertEquals(24, bounds.outWidth);
        assertEquals(24, bounds.outHeight);

        // Hands the crop screen's result intent back to the viewer as the answer to its request.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "3S Gallery").listFiles();
        assertEquals(1, saved.length);
        // The copy must decode as a picture, and the toast confirms the save.
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals("Crop image saved to 3S Gallery folder", ShadowToast.getTextOfLatestToast());
        // a crop an hour later keeps the first
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Counting the folder again, two files show that the second result was added beside the
        // first.
        assertEquals(2, saved[0].getParentFile().listFiles().length);
    }

    @Test
    public void showsTheCropErrorAndRefusesAGif() throws Exception
    {
        ViewPagerActivity activity = open(picture(folder, "photo.jpg", Color.RED, 1000000));
        shadowOf(activity).clickMenuItem(com.anamer.gallery.R.id.menu_crop);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A RESULT_ERROR carries the Throwable under "error"; the viewer shows its message as the
        // toast.
        shadowOf(activity).receiveResult(started, Crop.RESULT_ERROR, new Intent().putExtra("error", new IllegalStateException("No space left")));
        assertEquals("No space left", ShadowToast.getTextOfLatestToast());

        // A GIF is refused with a toast and no activity starts.
        activity = open(picture(folder, "moving.gif", Color.RED, 2000000));
        shadowOf(activity).clickMenuItem(com.anamer.gallery.R.id.menu_crop);
        assertEquals("Crop isn't supported for this image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
