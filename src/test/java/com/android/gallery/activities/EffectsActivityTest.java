/*
 * Opens the viewer on one warm-coloured picture and starts the effects screen from the menu with
 * the intent the viewer launched. It then applies grayscale and saves, and checks the shown
 * pixels, the written file's size and that the media store has a row for it.
 */
package com.android.gallery.activities;

import static com.android.gallery.Host.folder;
import static com.android.gallery.Host.open;
import static com.android.gallery.Host.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.gallery.Host;
import com.anamer.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest
{
    @Test
    public void showsTheGrayscalePictureAndSavesItIntoTheGalleryFolder() throws Exception
    {
        Host.setUp();
        ViewPagerActivity viewer = open(picture(folder("Colours"), "warm.jpg", Color.rgb(200, 80, 40), 1000000));
        shadowOf(viewer).clickMenuItem(R.id.set_effect);
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        ImageView image = effects.findViewById(R.id.effect_image);
        int before = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 15);
        // The starting colour has different red and green, so equal channels afterwards show the
        // effect ran.
        assertNotEquals(Color.red(before), Color.green(before));

        shadowOf(effects).clickMenuItem(R.id.effect_grayscale);
        int after = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 15);
        // Grayscale uses the same weights for every channel, so red, green and blue come out
        // equal.
        assertEquals(Color.red(after), Color.green(after));
        assertEquals(Color.red(after), Color.blue(after));

        shadowOf(effects).clickMenuItem(R.id.effect_save);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "3S Gallery").listFiles();
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        // Effects keep the picture's size, so the saved JPEG is still 40 × 30.
        assertEquals(40, written.getWidth());
        assertEquals(30, written.getHeight());
        // The row found by file path shows that save asked the scanner to index the file.
        try (Cursor row = effects.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{saved[0].getPath()}, null))
        {
            assertEquals(1, row.getCount());
        }
    }
}
