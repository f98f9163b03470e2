package com.android.gallery.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.android.gallery.activities.ViewPagerActivity;
import com.anamer.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: stands in for the device that opens a picture in the viewer, under Robolectric.
 * Run by the README's start command, mvn -B test -Dtest=Launch -Dmedium=/abs/path/picture.jpg;
 * the plain test command does not run it. It does the host's part (the media store, the storage
 * permission, the scan of the picture's folder), starts ViewPagerActivity with the extra "medium"
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start()
    {
        String medium = System.getProperty("medium", "");
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File[] files = new File(medium).getAbsoluteFile().getParentFile().listFiles();
        List<String> paths = new ArrayList<>();
        for (File file : files == null ? new File[0] : files)
            paths.add(file.getAbsolutePath());
        MediaScannerConnection.scanFile(application, paths.toArray(new String[0]), null, null);
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("medium", medium)).setup().get();
        ShadowLooper.idleMainLooper();
        if (activity.isFinishing())
        {
            System.out.println("viewer closed; toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("title: " + activity.getTitle());
        System.out.println("pages: " + ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        System.out.println("action bar shows: " + activity.getSupportActionBar().isShowing());
    }
}
