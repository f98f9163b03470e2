/*
 * Checks the viewer's menu actions on a folder of two pictures, opened on the first: sharing,
 * deleting, renaming, details, the slideshow, and the choosers for editing, wallpaper, use-as and
 * open-with. Menu clicks go through the activity's shadow. Dialogs are fetched as the latest one
 * after the main looper runs, and chooser intents are unwrapped to the intent inside.
 */
package com.android.gallery.activities;

import static com.android.gallery.Host.folder;
import static com.android.gallery.Host.open;
import static com.android.gallery.Host.pager;
import static com.android.gallery.Host.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gallery.GalleryConfig;
import com.android.gallery.Host;
import com.anamer.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest
{
    private File folder;
    private File first;
    private File second;
    private ViewPagerActivity activity;

    @Before
    public void setUp() throws Exception
    {
        Host.setUp();
        folder = folder("Trip");
        // The later modified time of first puts it on the first page, ahead of second, which the
        // delete tests rely on.
        first = picture(folder, "first.jpg", Color.RED, 2000000);
        second = picture(folder, "second.jpg", Color.BLUE, 1000000);
        // saveAttributes rewrites the file in place, so the EXIF date is written before the viewer
        // opens it.
        ExifInterface exif = new ExifInterface(first.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:01 10:30:00");
        exif.saveAttributes();
        activity = open(first);
    }

    @Test
    public void shareSendsTheFile()
    {
        Intent send = chosen(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
    }

    @Test
    public void deleteLeavesThePagerAtOnceAndTheDiskOnTheNextTouch()
    {
        confirm(R.id.menu_delete);
        // The page and title change at once while the file itself stays; it is deleted only after
        // the next tap on a page and a looper run.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals("second.jpg", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists());
        Host.page(activity).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first.exists());
        // Deleting the last picture removes it at once, closes the viewer and removes the now
        // empty folder.
        confirm(R.id.menu_delete);
        assertFalse(second.exists());
        assertTrue(activity.isFinishing());
        assertFalse(folder.exists());
    }

    @Test
    public void deleteOnTheFirstPageKeepsTheMenuOnThePageShown() throws Exception
    {
        // A third, older picture makes three pages; opening it and then moving to page 0 tests a
        // delete on a page other than the one opened.
        File third = picture(folder, "third.jpg", Color.GREEN, 500000);
        activity = open(third);
        pager(activity).setCurrentItem(0);
        confirm(R.id.menu_delete);
        assertEquals("second.jpg", activity.getTitle().toString());
        // Share must name second too, so the menu acts on the page now shown.
        assertEquals(Uri.fromFile(second), chosen(R.id.menu_share).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renameKeepsTheDialogOnAnEmptyNameOrAFailureAndRenamesTheFile()
    {
        AlertDialog dialog = menuDialog(R.id.menu_edit);
        EditText name = dialog.findViewById(R.id.file_name);
        // A name of only a space counts as empty.
        name.setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.rename_file_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A name with a slash points into a folder that does not exist, so the rename fails and
        // the dialog stays open.
        name.setText("missing/renamed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.rename_file_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A name taken by another file fails without overwriting it; the extension is kept, so
        // "second" clashes with second.jpg.
        name.setText("second");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.rename_file_error), ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists() && second.length() > 0 && dialog.isShowing());
        // "renamed" becomes renamed.jpg, the title follows, and the dialog closes only on success.
        name.setText("renamed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(new File(folder, "renamed.jpg").exists());
        assertFalse(first.exists());
        assertEquals("renamed.jpg", activity.getTitle().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailsShowTheFile()
    {
        Dialog details = menuDialog(R.id.menu_details);
        assertEquals("first.jpg\n", text(details, R.id.title_d));
        assertEquals(first.getPath() + "\n", text(details, R.id.path_d));
        // A file this small shows as 0.0 MB, and each value ends with a newline.
        assertEquals("0.0 MB\n", text(details, R.id.size_d));
        assertEquals("40 x 30\n", text(details, R.id.resolution_d));
        assertEquals("2026:12:01 10:30:00\n", text(details, R.id.date_d));
        details.findViewById(R.id.prop_cancel).performClick();
        assertFalse(details.isShowing());
    }

    @Test
    public void slideshowAdvancesWithTheStoredDelayUntilStopped()
    {
        activity.findViewById(R.id.ss_effects).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Picking the fourth entry of the list stored 800 in the "Speed" preferences, the delay
        // the slideshow then uses.
        assertEquals(800, activity.getSharedPreferences("Speed", Context.MODE_PRIVATE).getInt("Speed", 0));
        // frames at the pace of the clock, so that the endless slideshow runs only while the test waits
        ShadowChoreographer.setPaused(true);
        shadowOf(activity).clickMenuItem(R.id.set_slide);
        // waitMillis moves the clock in 16 ms steps: 700 becomes 44 steps, 704 ms, still short of
        // the 800 ms delay. The next 500 add 32 steps, reaching 1216 ms, past one change but not
        // two.
        waitMillis(700);
        assertEquals(0, pager(activity).getCurrentItem());
        waitMillis(500);
        assertEquals(1, pager(activity).getCurrentItem());
        activity.findViewById(R.id.ss_cancel).performClick();
        // After the slideshow moved the pager, share must name the file whose name is the title.
        Uri shared = chosen(R.id.menu_share).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getTitle(), shared.getLastPathSegment());
        assertFalse(GalleryConfig.isSlideshowRunning);
        assertFalse(activity.slideshowAnimator.isStarted());
        // A second viewer checks that Back and destroying the activity both stop the slideshow.
        ActivityController<ViewPagerActivity> shown = Host.start(new Intent().putExtra("medium", first.getPath()));
        shadowOf(shown.get()).clickMenuItem(R.id.set_slide);
        shown.get().onBackPressed();
        assertFalse(GalleryConfig.isSlideshowRunning);
        shown.pause().stop().destroy();
        // Waiting a second after destroy shows that nothing started the animator again.
        waitMillis(1000);
        assertFalse(shown.get().slideshowAnimator.isStarted());
    }

    @Test
    public void choosersActOnTheFile() throws Exception
    {
        assertChosen(R.id.set_filters, Intent.ACTION_EDIT);
        assertChosen(R.id.menu_set_as_wallpaper, Intent.ACTION_ATTACH_DATA);
        assertChosen(R.id.menu_set_use_as, Intent.ACTION_ATTACH_DATA);
        assertChosen(R.id.menu_set_openwith, Intent.ACTION_VIEW);
        // A GIF is refused by both the filter and effect items, each with its own toast, and
        // nothing starts.
        activity = open(picture(folder, "moving.gif", Color.RED, SystemClock.elapsedRealtime()));
        shadowOf(activity).clickMenuItem(R.id.set_filters);
        assertEquals("Filter isn't supported for this image", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.set_effect);
        assertEquals("Effect isn't supported for this image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertChosen(int item, String action)
    {
        Intent intent = chosen(item);
        assertEquals(action, intent.getAction());
        assertEquals(Uri.fromFile(first), intent.getData());
    }

    private Intent chosen(int item)
    {
        shadowOf(activity).clickMenuItem(item);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT; the tests check that inner one.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private <T extends Dialog> T menuDialog(int item)
    {
        shadowOf(activity).clickMenuItem(item);
        // Runs posted work first, so a dialog the click queued is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        return (T) ShadowDialog.getLatestDialog();
    }

    private void confirm(int item)
    {
        ((AlertDialog) menuDialog(item)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitMillis(int millis)
    {
        // Steps of 16 ms, about one frame at 60 Hz; the last step can overshoot, so 700 gives 704.
        for (int frame = 0; frame < millis; frame += 16)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
