/*
 * Decodes the picture path published by MediaActivity, shows it, and redraws it through one of
 * three colour matrices chosen from the options menu. applyEffect turns each pixel's red, green
 * and blue into new channels through channel, keeping alpha, and replaces shown. save compresses
 * shown into a time-stamped JPEG in the gallery folder on external storage and asks the media
 * scanner to index it. MediaActivity.selectedPath must be set before this screen is created.
 */
package com.android.gallery.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.anamer.gallery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Colour effects on the viewer's current picture (MediaActivity.selectedPath). Each effect is
 * applied to the original pixels; Save writes what is shown as a new JPEG into "3S Gallery".
 */
public class EffectsActivity extends BaseGalleryActivity
{
    // Each row gives one output channel from red, green and blue, plus an offset.
    private static final float[] GRAYSCALE = {
            0.299f, 0.587f, 0.114f, 0,
            0.299f, 0.587f, 0.114f, 0,
            0.299f, 0.587f, 0.114f, 0};
    /**
     * Sepia weights add up to more than 1, so bright pixels overflow and are clamped: white gives
     * 1.351 × 255 ≈ 344 for red, stored as 255.
     */
    private static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f, 0,
            0.349f, 0.686f, 0.168f, 0,
            0.272f, 0.534f, 0.131f, 0};
    /**
     * Each channel becomes 255 minus itself: red 200 becomes 55.
     */
    private static final float[] NEGATIVE = {
            -1, 0, 0, 255,
            0, -1, 0, 255,
            0, 0, -1, 255};
    private ImageView imageView;
    private Bitmap original;
    private Bitmap shown;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        imageView = findViewById(R.id.effect_image);
        original = BitmapFactory.decodeFile(MediaActivity.selectedPath);
        shown = original;
        imageView.setImageBitmap(shown);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.effects_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.effect_grayscale:
                applyEffect(GRAYSCALE);
                return true;
            case R.id.effect_sepia:
                applyEffect(SEPIA);
                return true;
            case R.id.effect_negative:
                applyEffect(NEGATIVE);
                return true;
            case R.id.effect_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void applyEffect(float[] matrix)
    {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++)
        {
            int red = Color.red(pixels[i]);
            int green = Color.green(pixels[i]);
            int blue = Color.blue(pixels[i]);
            // Rows start at 0, 4 and 8 of the matrix for the new red, green and blue.
            pixels[i] = Color.argb(Color.alpha(pixels[i]), channel(matrix, 0, red, green, blue),
                    channel(matrix, 4, red, green, blue), channel(matrix, 8, red, green, blue));
        }
        // A new bitmap each time, so original keeps its pixels for the next effect.
        shown = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(shown);
    }

    private static int channel(float[] matrix, int row, int red, int green, int blue)
    {
        float value = matrix[row] * red + matrix[row + 1] * green + matrix[row + 2] * blue + matrix[row + 3];
        // Rounded and clamped to 0..255; for grey, (200, 80, 40) gives 0.299 × 200 + 0.587 × 80 +
        // 0.114 × 40 = 111.32, so 111 in all three channels.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private void save()
    {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/3S Gallery/");
        // The result of mkdirs is not checked, so a folder that cannot be made shows up as the
        // IOException from opening the stream.
        path.mkdirs();
        // The millisecond clock in the name gives each save its own file unless two land in the
        // same millisecond.
        File file = new File(path, "Effect_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file))
        {
            shown.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (IOException e)
        {
            // On failure the exception's message is shown and nothing is scanned.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);
        Toast.makeText(getApplicationContext(), "Effect image saved to 3S Gallery folder", Toast.LENGTH_SHORT).show();
    }
}
