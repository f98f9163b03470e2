/*
 * Static helpers for the viewer screens, none of which keep state: sharing a file through the
 * system chooser, short toasts, hiding and restoring the system bars together with the action bar,
 * taking a file name from a path, measuring the status bar, action bar and navigation bar in
 * pixels, and checking the external storage write permission.
 */
package com.android.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.gallery.models.MediaItem;

import java.io.File;

public class GalleryUtils
{
    public static void shareMedium(MediaItem medium, Activity activity)
    {
        // The file goes as a file URI in EXTRA_STREAM, with a wildcard type chosen by whether the
        // item is a video, and the user picks the receiving app in a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(medium.getPath())));
        intent.setType(medium.isVideo() ? "video/*" : "image/*");
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void showToast(Context context, int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideSystemUI(ActionBar actionBar, Window window)
    {
        actionBar.hide();
        // IMMERSIVE keeps the navigation bar hidden until the user swipes it back, instead of
        // showing it on the first touch; the LAYOUT flags let content run under the bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static void showSystemUI(ActionBar actionBar, Window window)
    {
        actionBar.show();
        // The LAYOUT flags stay set, so content keeps drawing under the bars and does not shift
        // when they reappear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static String getFilename(String path)
    {
        // With no slash, lastIndexOf gives -1 and the whole string comes back;
        // "/sdcard/Trip/first.jpg" gives "first.jpg".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static int getStatusBarHeight(Resources resources)
    {
        return getFrameworkDimension(resources, "status_bar_height");
    }

    public static int getActionBarHeight(Context context, Resources resources)
    {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        // 0 when the theme does not define actionBarSize.
        return 0;
    }

    public static int getNavBarWidth(Resources resources)
    {
        return getFrameworkDimension(resources, "navigation_bar_width");
    }

    public static boolean hasStoragePermission(Context context)
    {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A dimension of the framework's own resources, in pixels, or 0 where the device has none.
     */
    private static int getFrameworkDimension(Resources resources, String name)
    {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
