/*
 * Prepares what the tests need from the device before the viewer starts: a content provider for
 * the "media" authority, the granted storage write permission, reset static flags, and picture
 * files written to external storage and passed to the media scanner with a chosen modified time.
 * start and open then build a ViewPagerActivity through its whole start-up and run the main looper
 * once, and pager and page reach its views.
 */
package com.android.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.gallery.activities.MainActivity;
import com.android.gallery.activities.ViewPagerActivity;
import com.android.gallery.stubs.MediaStoreProvider;
import com.anamer.gallery.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The host's part for the tests, as the start does it: the media store stand-in, the storage
 * permission, and files on external storage that the scanner has indexed.
 */
public final class Host
{
    public static void setUp()
    {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Static flags keep their values between tests in the same process, so each test resets
        // them here.
        MainActivity.mediaType = 0;
        GalleryConfig.showEditOptions = true;
        GalleryConfig.isSlideshowRunning = false;
    }

    public static File folder(String name)
    {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder;
    }

    /** A 40 x 30 JPEG of one colour, scanned. */
    public static File picture(File folder, String name, int color, long modified) throws IOException
    {
        // The 40 × 30 size is what the tests check in details, crops and effect saves.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return scanned(file, modified);
    }

    public static File scanned(File file, long modified)
    {
        // The time is set before the scan, so the scan sees the chosen time.
        file.setLastModified(modified);
        Application application = RuntimeEnvironment.getApplication();
        MediaScannerConnection.scanFile(application, new String[]{file.getPath()}, null, null);
        return file;
    }

    public static ActivityController<ViewPagerActivity> start(Intent intent)
    {
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
        // Runs the work the activity posted during start-up, so tests see its result as soon as
        // start returns.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static ViewPagerActivity open(File medium)
    {
        return start(new Intent().putExtra("medium", medium.getPath())).get();
    }

    public static ViewPager pager(ViewPagerActivity activity)
    {
        return activity.findViewById(R.id.view_pager);
    }

    /** The view of the page that is shown. */
    public static View page(ViewPagerActivity activity)
    {
        ViewPager pager = pager(activity);
        // For a position that already has a fragment, instantiateItem returns that fragment rather
        // than making a new one.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }
}
