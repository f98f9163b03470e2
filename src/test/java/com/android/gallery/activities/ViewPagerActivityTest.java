/*
 * Robolectric tests of ViewPagerActivity: each test makes pictures or videos in folders through
 * Host, opens the viewer on a file path or a media-store content URI, and checks the title, the
 * pager's page count and position, the action bar, toasts and the menu. Each test gets a fresh
 * Host and an empty "Camera" folder from setUp. Some tests set static fields
 * (MainActivity.mediaType, GalleryConfig.showEditOptions, MediaItem.sorting) that change what the
 * viewer pages and how it sorts. The last test calls MediaItem's ordering directly, with no
 * activity.
 */
package com.android.gallery.activities;

import static com.android.gallery.Host.folder;
import static com.android.gallery.Host.open;
import static com.android.gallery.Host.page;
import static com.android.gallery.Host.pager;
import static com.android.gallery.Host.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.android.gallery.GalleryConfig;
import com.android.gallery.Host;
import com.android.gallery.models.MediaItem;
import com.anamer.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest
{
    /**
     * The "Camera" folder that most tests fill, made again by setUp before every test.
     */
    private File folder;

    @Before
    public void setUp()
    {
        Host.setUp();
        folder = folder("Camera");
    }

    @Test
    public void opensTheFolderNewestFirstAtThePicture() throws Exception
    {
        // Modified times rise from old to new, so newest first gives new.jpg at 0, middle.jpg at 1
        // and old.jpg at 2.
        picture(folder, "old.jpg", Color.RED, 1000000);
        File middle = picture(folder, "middle.jpg", Color.GREEN, 2000000);
        picture(folder, "new.jpg", Color.BLUE, 3000000);
        // A sibling folder and a subfolder hold newer files, yet the count of 3 below shows the
        // pager holds only files that sit directly in the opened picture's folder.
        picture(folder("Camera2"), "sibling.jpg", Color.RED, 4000000);
        picture(folder("Camera/sub"), "nested.jpg", Color.RED, 4000000);
        ViewPagerActivity activity = open(middle);
        assertEquals("middle.jpg", activity.getTitle().toString());
        assertEquals(3, pager(activity).getAdapter().getCount());
        // Page 1 is middle.jpg in the newest-first order, so the viewer starts on the picture it
        // was opened with.
        assertEquals(1, pager(activity).getCurrentItem());
        pager(activity).setCurrentItem(0);
        assertEquals("new.jpg", activity.getTitle().toString());
        // The controls start hidden, which is why the first tap in aTapTogglesTheControls shows
        // them.
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void opensThePictureOfAContentUri() throws Exception
    {
        picture(folder, "a.jpg", Color.RED, 1000000);
        picture(folder, "b.jpg", Color.RED, 2000000);
        long id;
        // Looks up a.jpg's row _id in the media store by the end of its _data path, to build a
        // content URI for it.
        try (android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data like '%a.jpg'", null, null))
        {
            row.moveToFirst();
            id = row.getLong(0);
        }
        Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        ViewPagerActivity activity = Host.start(view).get();
        assertEquals("a.jpg", activity.getTitle().toString());
        // Opening by URI still pages the whole folder, both pictures.
        assertEquals(2, pager(activity).getAdapter().getCount());
    }

    @Test
    public void finishesWithoutAMedium()
    {
        // An intent with neither a "medium" extra nor a data URI ends the viewer with the
        // unknown_error toast.
        ViewPagerActivity activity = Host.start(new Intent()).get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the check below cannot pass on the old one.
        ShadowToast.reset();
        // No pictures exist in this test, so _id 99 matches no row.
        activity = Host.start(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99))).get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishesWithoutTheStoragePermission() throws Exception
    {
        File medium = picture(folder, "a.jpg", Color.RED, 1000000);
        ActivityController<ViewPagerActivity> opened = Host.start(new Intent().putExtra("medium", medium.getPath()));
        assertFalse(opened.get().isFinishing());
        // Revoking the permission after the start and then pausing and resuming shows the viewer
        // checks the permission again on resume.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        opened.pause().resume();
        assertTrue(opened.get().isFinishing());
        // A fresh start while the permission is still denied finishes at once.
        assertTrue(Host.start(new Intent().putExtra("medium", medium.getPath())).get().isFinishing());
    }

    @Test
    public void aTapTogglesTheControls() throws Exception
    {
        ViewPagerActivity activity = open(picture(folder, "a.jpg", Color.RED, 1000000));
        tap(activity);
        assertTrue(activity.getSupportActionBar().isShowing());
        // The first tap shows the action bar and clears the fullscreen flag; the second hides the
        // bar again.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        tap(activity);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void pagesAndPlaysTheFolderVideos() throws Exception
    {
        // With mediaType set to 1 the pager holds only the two videos and not a.jpg, as the count
        // of 2 below shows.
        MainActivity.mediaType = 1;
        picture(folder, "a.jpg", Color.RED, 1000000);
        // first.mp4 is newer (2000000 against 1000000), so it is page 0, the page that page()
        // returns here.
        File first = video("first.mp4", 2000000);
        video("second.mp4", 1000000);
        ViewPagerActivity activity = open(first);
        assertEquals(2, pager(activity).getAdapter().getCount());
        VideoView video = (VideoView) page(activity);
        assertEquals(first.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Starting a drag pauses the playing video.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        assertFalse(video.isPlaying());
        // what VideoView does to its controls when it opens the video, which its shadow does not
        MediaController controls = ReflectionHelpers.getField(video, "mMediaController");
        controls.setMediaPlayer(video);
        controls.setAnchorView(video);
        // On a video page a tap shows and hides the media controller.
        tap(activity);
        assertTrue(controls.isShowing());
        tap(activity);
        assertFalse(controls.isShowing());
    }

    @Test
    public void hidesTheEditItemsWhenEditOptionsAreOff() throws Exception
    {
        GalleryConfig.showEditOptions = false;
        ViewPagerActivity activity = open(picture(folder, "a.jpg", Color.RED, 1000000));
        // A PopupMenu gives a plain Menu to fill without showing the activity's own options menu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        int visible = 0;
        for (int i = 0; i < menu.size(); i++)
            visible += menu.getItem(i).isVisible() ? 1 : 0;
        // With edit options off, only 4 of the inflated items stay visible; share is one of them,
        // crop is not.
        assertEquals(4, visible);
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        assertFalse(menu.findItem(R.id.menu_crop).isVisible());
    }

    @Test
    public void sortsByNameSizeOrDate()
    {
        // Going by the results below, the third argument orders by date taken (3, 1, 2) and the
        // fourth by size (10, 30, 20).
        MediaItem small = new MediaItem("/f/b.jpg", false, 3, 10);
        MediaItem large = new MediaItem("/f/A.jpg", false, 1, 30);
        MediaItem middle = new MediaItem("/f/c.jpg", false, 2, 20);
        List<MediaItem> items = new ArrayList<>(Arrays.asList(small, large, middle));
        MediaItem.sorting = GalleryConfig.SORT_BY_NAME;
        Collections.sort(items);
        // By name: A.jpg, b.jpg, c.jpg.
        assertEquals(Arrays.asList(large, small, middle), items);
        // Flags combine with OR; sizes 30, 20, 10 in descending order give large, middle, small.
        MediaItem.sorting = GalleryConfig.SORT_BY_SIZE | GalleryConfig.SORT_DESCENDING;
        Collections.sort(items);
        assertEquals(Arrays.asList(large, middle, small), items);
        // Dates taken 1, 2, 3 in ascending order also give large, middle, small.
        MediaItem.sorting = GalleryConfig.SORT_BY_DATE_TAKEN;
        Collections.sort(items);
        assertEquals(Arrays.asList(large, middle, small), items);
    }

    private static void tap(ViewPagerActivity activity)
    {
        // Clicks the current page's view and then runs what the click posted to the main looper,
        // so callers can assert on the result at once.
        page(activity).performClick();
        ShadowLooper.idleMainLooper();
    }

    private File video(String name, long modified) throws Exception
    {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // 64 zero bytes give the video file some content; nothing here decodes it.
            out.write(new byte[64]);
        }
        // The modified time is handed to Host.scanned and decides where the video falls in the
        // newest-first order.
        return Host.scanned(file, modified);
    }
}
