/*
 * Shows the image or video files of one folder in a swipeable full-screen pager, opened on the
 * file named by the intent's data URI or its "medium" extra. onCreate resolves that path and
 * queries MediaStore for rows under the parent folder. loadMediaList keeps only the folder's
 * direct children, sorts them and finds the opened file's position; reloadMedia runs that query
 * again after deletes. Most state is static, so it is shared by every instance and lasts across
 * launches; onCreate resets the parts it relies on. A delete is first held as pending and only
 * removed from the list, and commitDelete erases the file on the next touch, menu action, controls
 * toggle or pause.
 */
package com.android.gallery.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anamer.gallery.R;
import com.android.gallery.GalleryConfig;
import com.android.gallery.GalleryUtils;
import com.android.gallery.MyViewPager;
import com.android.gallery.adapters.MediaPagerAdapter;
import com.android.gallery.fragments.listeners.ControlsToggleListener;
import com.android.gallery.models.MediaItem;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Registers itself in onCreate as the pager's page-change and touch listener and as the decor
 * view's system UI listener; toggleControls is the ControlsToggleListener callback, which flips
 * fullscreen.
 */
public class ViewPagerActivity extends BaseGalleryActivity implements ViewPager.OnPageChangeListener, View.OnSystemUiVisibilityChangeListener, View.OnTouchListener, ControlsToggleListener
{
    private static final String TAG = ViewPagerActivity.class.getSimpleName();
    /**
     * Path of the file the activity was opened on; loadMediaList sets currentIndex to its position
     * after each query.
     */
    private static String mediumPath = null;
    /**
     * Sorted items the pager shows, in the same order as the adapter, so a pager position indexes
     * this list directly.
     */
    private static List<MediaItem> mediaList;
    /**
     * Parent directory of mediumPath, used as the query prefix, as the base of the child-path
     * regex, and by removeEmptyFolder.
     */
    private static String folderPath;
    /**
     * An empty string means no delete is waiting; onCreate sets it to "" before any method reads
     * it.
     */
    private static String pendingDeletePath;
    /**
     * Path erased by the last commitDelete; loadMediaList keeps hiding it until the media scanner
     * finishes with it and resetDeletedPath clears it.
     */
    private static String deletedPath;
    /**
     * Null until the first slideshow starts; showSpeedDialog and onDestroy check for that.
     */
    AnimatorSet slideshowAnimator;
    private static ActionBar actionBar;
    private static boolean isFullscreen;
    /**
     * Set by deleteCurrent and cleared by commitDelete; onTouch commits only while it is true.
     */
    private static boolean isDeletePending;
    public Uri cropUri;
    ImageView ssEffectsButton;
    ImageView ssCancelButton;
    AlertDialog speedDialog;
    /**
     * Detail lines for the properties dialog, each ending in a newline; updatePropertyViews
     * rebuilds them on every call.
     */
    String detailBlank, detailName, detailPath, detailSize, detailResolution, detailOrientation, detailDate;
    TextView detailBlankView, detailNameView, detailPathView, detailSizeView, detailResolutionView, detailOrientationView, detailDateView;
    Dialog propertyDialog;
    Uri mediaUri = null;
    /**
     * Duration in milliseconds of one slideshow animation step; the speed dialog sets 500 to 900
     * in steps of 100.
     */
    int slideshowDelay = 500;
    /**
     * Position in mediaList of the page that menu actions act on; onPageSelected and reloadMedia
     * keep it in step with the pager.
     */
    public static int currentIndex;
    /**
     * Index of the choice last picked in the speed dialog, used as the checked item the next time
     * the dialog opens.
     */
    static int speedIndex;
    /**
     * File details for the current page, filled by updateTitleAndInfo and read by the properties
     * dialog and the menu.
     */
    static float fileSizeMb;
    static int orientation;
    static String fileName;
    static String exifDateTime;
    static String currentFilePath;
    static String fileExtension;
    /**
     * Decoded pixel bounds of the selected image, filled by loadImageSize; both are -1 when the
     * file cannot be decoded.
     */
    int imageWidth, imageHeight;
    private File filterFile = null;
    private Uri filterUri;
    private File savedCropFile = null;
    private File cropFile = null;
    /**
     * Reads from the "Speed" preferences file; 500 is returned when nothing is stored, which is
     * also the shortest delay the dialog offers.
     */
    private int getSlideshowSpeed(String key) {
        SharedPreferences spp = getSharedPreferences("Speed", Context.MODE_PRIVATE);
        return spp.getInt(key, 500);
    }
    /**
     * Handles only RESULT_OK and Crop.RESULT_ERROR; any other code, such as a cancelled crop, does
     * nothing.
     */
    private void onCropResult(int resultCode, Intent result)
    {
        if (resultCode == RESULT_OK)
        {
            try
            {
                // mkdirs returns false when the folder already exists; the result is ignored, and
                // a folder that cannot be made shows up later as a failed stream open.
                File externalDirectory = Environment.getExternalStorageDirectory();
                File path = new File(externalDirectory.getAbsolutePath() + "/3S Gallery/");
                path.mkdirs();
                Time now = new Time(Time.getCurrentTimezone());
                now.setToNow();
                // Date and time to the second, so each crop gets a name of its own.
                savedCropFile = new File(path, "Image_" + now.format("%Y%m%d%H%M%S") + ".jpg");
                try
                {
                    // Crop.getOutput(result) is the cache file that was passed as the crop output
                    // in onOptionsItemSelected. It is read before the file is created, so a failed
                    // read leaves neither a file nor an open stream.
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                    OutputStream fOut = new FileOutputStream(savedCropFile);
                    // Quality 100 is the JPEG maximum, so only the crop itself, and not the
                    // compression, reduces the image.
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    savedCropFile = null;
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                // If the save failed, savedCropFile is null, so this throws and the empty catch
                // also skips the toast.
                scanFile(savedCropFile);
                Toast.makeText(getApplicationContext(), "Crop image saved to 3S Gallery folder", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }
        }
        else if (resultCode == Crop.RESULT_ERROR)
        {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks the media scanner to index the file so the gallery query can find it; the completion
     * callback does nothing, and file must not be null.
     */
    private void scanFile(File file)
    {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener()
        {
            public void onScanCompleted(String path, Uri uri)
            {
            }
        });
    }
    private void saveSlideshowSpeed(String key, int speed)
    {
        SharedPreferences spp = getSharedPreferences("Speed", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spp.edit();
        editor.putInt(key, speed);
        // commit writes synchronously, so the value is stored before the dialog closes.
        editor.commit();
    }
    private String withNewline(String text)
    {
        return text + "\n";
    }
    private void setImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
    }
    /**
     * Needs the views that showPropertyDialog looks up. Values come from the statics that
     * updateTitleAndInfo last set and from loadImageSize; string concatenation turns a null date
     * or resolution into the text "null". For example, fileSizeMb 2.5 gives "2.5 MB\n".
     */
    private void updatePropertyViews()
    {
        detailBlank = withNewline("");
        detailName = withNewline(fileName);
        detailPath = withNewline(MediaActivity.selectedPath);
        detailSize = withNewline(fileSizeMb + " MB");
        detailResolution = withNewline("" + getResolutionText());
        detailOrientation = withNewline("" + orientation);
        detailDate = withNewline(exifDateTime);
        detailBlankView.setText(detailBlank);
        detailNameView.setText(detailName);
        detailPathView.setText(detailPath);
        detailSizeView.setText(detailSize);
        detailResolutionView.setText(detailResolution);
        detailOrientationView.setText(detailOrientation);
        detailDateView.setText(detailDate);
    }
    private int getImageWidth()
    {
        return imageWidth;
    }
    private void shareCurrent()
    {
        GalleryUtils.shareMedium(currentMediaItem(), this);
    }
    /**
     * Uses currentIndex through currentFile, so the page the user sees is the one marked. When one
     * item is left there is no pending step: commitDelete erases it at once, and the finish comes
     * later, when the scan callback's resetDeletedPath reloads and finds the list empty.
     */
    private void deleteCurrent()
    {
        pendingDeletePath = currentFile().getAbsolutePath();
        // Don't keep current file in the list if it's the last file. This way
        // the activity can finish immediately.
        if (mediaList.size() <= 1)
            commitDelete();
        else
        {
            // Update UI
            GalleryUtils.showToast(this, R.string.file_deleted);
            // Hides the undo button, so a pending delete can only be committed by the next
            // interaction and not undone.
            undoDeleteButton.setVisibility(View.GONE);
            isDeletePending = true;
            // Pending delete will be committed on user's interaction
            reloadMedia();
        }
    }
    /**
     * Clears the pending flag and path whether or not the delete works. deletedPath is set only on
     * success; after a failed delete both paths are empty, so the next reload shows the file
     * again.
     */
    private void commitDelete()
    {
        if (pendingDeletePath.isEmpty())
            return;
        isDeletePending = false;
        deletedPath = "";
        File toDelete = new File(pendingDeletePath);
        if (toDelete.delete())
        {
            deletedPath = pendingDeletePath;
            // The scan lets MediaStore drop the row; until it completes, deletedPath keeps the
            // stale row out of reloads.
            MediaScannerConnection.scanFile(this, new String[]{pendingDeletePath}, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    resetDeletedPath();
                }
            });
        }
        pendingDeletePath = "";
        undoDeleteButton.setVisibility(View.GONE);
    }
    /**
     * Returns true after finishing, so callers skip setting up the pager on an empty list.
     */
    private boolean finishIfEmpty()
    {
        if (mediaList.size() <= 0)
        {
            removeEmptyFolder();
            finish();
            return true;
        }
        return false;
    }
    /**
     * Opens the dialog only for names with a dot after the first character. For example,
     * "IMG_1.jpg" has its dot at 5, giving name "IMG_1" and extension "jpg", while "README" or
     * ".nomedia" get no dialog.
     */
    private void renameCurrent()
    {
        final File toRename = currentFile();
        final String oldFileName = toRename.getName();
        int fileDotAt = oldFileName.lastIndexOf(".");
        if (fileDotAt > 0)
        {
            String oldName = oldFileName.substring(0, fileDotAt);
            String oldExt = oldFileName.substring(fileDotAt + 1, oldFileName.length());
            View rootView = getLayoutInflater().inflate(R.layout.rename_file, null);
            final EditText fileNameReplace = rootView.findViewById(R.id.file_name);
            fileNameReplace.setText(oldName);
            final EditText fileNameExtension = rootView.findViewById(R.id.extension);
            fileNameExtension.setText(oldExt);
            final TextView filePath = rootView.findViewById(R.id.file_path);
            filePath.setText(toRename.getParent() + "/");
            final AlertDialog.Builder alertd = new AlertDialog.Builder(this);
            alertd.setTitle(getResources().getString(R.string.rename_file));
            alertd.setView(rootView);
            alertd.setPositiveButton(R.string.ok, null);
            alertd.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = alertd.create();
            dialog.show();
            // The OK listener is attached after show and replaces the builder's, so the dialog
            // stays open on bad input and is dismissed only after a successful rename.
            Button okBt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okBt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String newFileName = fileNameReplace.getText().toString().trim();
                    String newFileExt = fileNameExtension.getText().toString().trim();
                    if (!newFileName.isEmpty() && !newFileExt.isEmpty())
                    {
                        File newFile = new File(toRename.getParent(), newFileName + "." + newFileExt);
                        // Another file of the new name is kept; a change of case only is the
                        // same file on the device's case-insensitive storage.
                        if ((!newFile.exists() || newFile.getName().equalsIgnoreCase(oldFileName)) && toRename.renameTo(newFile))
                        {
                            // Replaces the item in place at the pager's position, keeping its
                            // video flag; the date is stored as 0 and the size is read from the
                            // renamed file.
                            int currentItem = viewPager.getCurrentItem();
                            mediaList.set(currentItem, new MediaItem(newFile.getAbsolutePath(), mediaList.get(currentItem).isVideo(), 0, newFile.length()));
                            // Scans both paths so MediaStore removes the old row and adds the new
                            // one.
                            String[] paths = new String[]{toRename.getAbsolutePath(), newFile.getAbsolutePath()};
                            MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
                            // Refreshes the title and the details statics from the renamed path
                            // now in mediaList.
                            updateTitleAndInfo();
                            dialog.dismiss();
                        }
                        else
                            GalleryUtils.showToast(getApplicationContext(), R.string.rename_file_error);
                    }
                    else
                        GalleryUtils.showToast(getApplicationContext(), R.string.rename_file_empty);
                }
            });
        }
    }
    /**
     * Deletes the folder only when it is a directory with no entries left; the scan request runs
     * either way so MediaStore updates its view of the folder.
     */
    private void removeEmptyFolder()
    {
        File folder = new File(folderPath);
        if (folder.isDirectory() && folder.listFiles().length == 0)
            folder.delete();
        String[] paths = new String[]{folderPath};
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
    }
    /**
     * MainActivity.mediaType 0 queries images and 1 queries video; any other value keeps whatever
     * mediaUri held before.
     */
    private List<MediaItem> loadMediaList()
    {
        List<MediaItem> media = new ArrayList<>();
        if (MainActivity.mediaType == 0)
        {
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (MainActivity.mediaType == 1)
        {
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // The LIKE prefix matches subfolders and sibling folders too. For folder
        // "/sdcard/DCIM/Camera" it also returns "/sdcard/DCIM/Camera/sub/a.jpg" and
        // "/sdcard/DCIM/Camera2/b.jpg", which the regex below drops.
        String[] argsArray = new String[]{folderPath + "%"};
        String[] imageProjection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.SIZE};
        Cursor imageCursor = getContentResolver().query(mediaUri, imageProjection, MediaStore.Images.Media.DATA + " like ? ", argsArray, null);
        // Build list of full screen images in this folder:
        String pattern = Pattern.quote(folderPath) + "/[^/]*";
        Log.e(TAG, "uri : " + mediaUri);
        Log.e(TAG, "columns : " + imageProjection);
        Log.e(TAG, "where : " + MediaStore.Images.Media.DATA + " like ? ");
        Log.e(TAG, "args : " + argsArray);
        if (imageCursor != null && imageCursor.moveToFirst())
        {
            int dataIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do
            {
                String path = imageCursor.getString(dataIndex);
                // Hides the file waiting to be deleted and the one just deleted, which MediaStore
                // may still list until its scan ends.
                if (path.matches(pattern) && !path.equals(pendingDeletePath) && !path.equals(deletedPath))
                {
                    long dateTaken = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    long length = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    // Every row is flagged as a video when the query was for video, because the
                    // flag comes from mediaType and not from the row.
                    media.add(new MediaItem(path, MainActivity.mediaType == 1, dateTaken, length));
                }
            }
            while (imageCursor.moveToNext());
        }
        if (imageCursor != null)
            imageCursor.close();
        // Sets the sorting mode before sorting, since Collections.sort orders by MediaItem's own
        // compareTo.
        MediaItem.sorting = config.getSorting();
        Collections.sort(media);
        // If mediumPath is no longer in the list, for example after it was deleted, currentIndex
        // keeps its previous value.
        int index = 0;
        for (MediaItem item : media)
        {
            if (item.getPath().equals(mediumPath))
            {
                currentIndex = index;
                break;
            }
            ++index;
        }
        return media;
    }
    private void hideSystemUi()
    {
        GalleryUtils.hideSystemUI(actionBar, getWindow());
    }
    private void showSystemUi()
    {
        GalleryUtils.showSystemUI(actionBar, getWindow());
    }
    /**
     * Reads the pager's current item and not currentIndex, so it is correct when called before
     * onPageSelected updates the index.
     */
    private void updateTitleAndInfo()
    {
        setTitle(GalleryUtils.getFilename(mediaList.get(viewPager.getCurrentItem()).getPath()));
        MediaActivity.selectedPath = mediaList.get(viewPager.getCurrentItem()).getPath();
        currentFilePath = mediaList.get(viewPager.getCurrentItem()).getPath();
        // Keeps the text after the last dot: "a.b.jpg" gives "jpg", while a path with no dot gives
        // the whole path back.
        String[] split = currentFilePath.split("\\.");
        fileExtension = split[split.length - 1];
        File file = new File(currentFilePath);
        // The first division is on integers, so the size is truncated to whole kilobytes before it
        // becomes megabytes: 3,500,000 bytes becomes 3417 KB and then about 3.34 MB, and files
        // under 1024 bytes show 0.0.
        fileSizeMb = file.length() / 1024 / 1024.0f;
        fileName = file.getName();
        // When EXIF cannot be read the previous file's date stays in exifDateTime; a file with no
        // date tag gives null.
        try
        {
            ExifInterface exifInterface = new ExifInterface(currentFilePath);
            exifDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Pulls currentIndex back into range after the list shrinks: with 3 items and index 3 it
     * becomes 2. An empty list would give -1, so callers rely on finishIfEmpty having run.
     */
    private MediaItem currentMediaItem()
    {
        if (currentIndex >= mediaList.size())
            currentIndex = mediaList.size() - 1;
        return mediaList.get(currentIndex);
    }
    private File currentFile()
    {
        return new File(currentMediaItem().getPath());
    }
    /**
     * Sets the undo button's top margin to the status bar plus action bar height so it sits below
     * both bars; outside portrait the navigation bar width is added to the right margin.
     */
    private void applyActionBarMargins()
    {
        Resources resources = getResources();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) undoDeleteButton.getLayoutParams();
        params.setMargins(params.leftMargin,
                GalleryUtils.getStatusBarHeight(resources) + GalleryUtils.getActionBarHeight(getApplicationContext(), resources),
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? params.rightMargin : params.rightMargin + GalleryUtils.getNavBarWidth(resources),
                params.bottomMargin);
    }
    MyViewPager viewPager;
    ImageView undoDeleteButton;
    MediaPagerAdapter pagerAdapter;
    /**
     * Runs from the scan-completed callback; the reload is posted to the UI thread because it
     * changes views. It reloads only with one item or fewer, which is the case deleteCurrent left
     * without a reload, so the now-empty folder finishes the activity.
     */
    private void resetDeletedPath()
    {
        deletedPath = "";
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mediaList != null && mediaList.size() <= 1)
                    reloadMedia();
            }
        });
    }
    @Override
    public void toggleControls()
    {
        // Commits any pending delete before the controls change, as every user interaction does.
        commitDelete();
        isFullscreen = !isFullscreen;
        if (isFullscreen)
            hideSystemUi();
        else
            showSystemUi();
    }
    public void setImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
    }
    public void showSpeedDialog() {
        // Labels 1 to 5 map to indexes 0 to 4 and delays of 500 to 900 ms. For example, picking
        // "3" gives index 2, stores 700 under "Speed" and closes the dialog.
        final CharSequence[] items = {"1","2","3","4","5"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Slideshow Speed");
        alert.setSingleChoiceItems(items, speedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                speedIndex = item;
                switch (item) {
                    case 0:
                        slideshowDelay = 500;
                        saveSlideshowSpeed("Speed",slideshowDelay);
                        break;
                    case 1:
                        slideshowDelay = 600;
                        saveSlideshowSpeed("Speed",slideshowDelay);
                        break;
                    case 2:
                        slideshowDelay = 700;
                        saveSlideshowSpeed("Speed",slideshowDelay);
                        break;
                    case 3:
                        slideshowDelay = 800;
                        saveSlideshowSpeed("Speed",slideshowDelay);
                        break;
                    case 4:
                        slideshowDelay = 900;
                        saveSlideshowSpeed("Speed",slideshowDelay);
                        break;
                }
                // The running slideshow takes the new delay from its next step.
                if (slideshowAnimator != null)
                    slideshowAnimator.setDuration(slideshowDelay);
                speedDialog.dismiss();
            }
        });
        speedDialog = alert.create();
        speedDialog.show();
    }
    /**
     * A new Dialog each time, so the detail views are looked up again before updatePropertyViews
     * fills them; it is not cancelable, so only the close image dismisses it.
     */
    public void showPropertyDialog(){
        propertyDialog = new Dialog(this);
        propertyDialog.setCancelable(false);
        propertyDialog.setContentView(R.layout.item_property);
        Window window = propertyDialog.getWindow();
        WindowManager.LayoutParams wlayout = new WindowManager.LayoutParams();
        wlayout.copyFrom(window.getAttributes());
        wlayout.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlayout.gravity = Gravity.CENTER;
        window.setAttributes(wlayout);
        detailBlankView = propertyDialog.findViewById(R.id.detail1);
        detailNameView = propertyDialog.findViewById(R.id.title_d);
        detailPathView = propertyDialog.findViewById(R.id.path_d);
        detailSizeView = propertyDialog.findViewById(R.id.size_d);
        detailResolutionView = propertyDialog.findViewById(R.id.resolution_d);
        detailOrientationView = propertyDialog.findViewById(R.id.orien_d);
        detailDateView = propertyDialog.findViewById(R.id.date_d);
        updatePropertyViews();
        ImageView closeButton = propertyDialog.findViewById(R.id.prop_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                propertyDialog.dismiss();
            }
        });
        propertyDialog.show();
    }
    /**
     * Decodes the file at MediaActivity.selectedPath, which updateTitleAndInfo points at the
     * current page. On a decode error, as for a video, BitmapFactory sets both bounds to -1.
     */
    public void loadImageSize()
    {
        File imageFile = new File(MediaActivity.selectedPath);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // We only want the bounds (width and height), so don't allocate memory for the pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);
        // Get the bounds (width and height)
        setImageWidth(bitmapOptions.outWidth);
        setImageHeight(bitmapOptions.outHeight);
    }
    public int getImageHeight()
    {
        return imageHeight;
    }
    /**
     * Gives text such as "4000 x 3000", or null when either bound is -1.
     */
    public String getResolutionText()
    {
        return imageWidth != -1 && imageHeight != -1 ? String.format("%d x %d", getImageWidth(), getImageHeight()) : null;
    }
    /**
     * Does nothing unless GalleryConfig.isSlideshowRunning is set. Each animation end shows the
     * next page, if any, and restarts the animation, so the loop runs until the listeners are
     * removed. onPageSelected moves currentIndex to the page shown, so the menu acts on that page.
     */
    public void startSlideshow() {
        // Does nothing unless the flag is set, which the set_slide menu action does just before
        // calling this.
        if (GalleryConfig.isSlideshowRunning) {
            Toast.makeText(getApplicationContext(),"Slideshow Started", Toast.LENGTH_SHORT).show();
            slideshowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.slideshow1);
            slideshowAnimator.setDuration(slideshowDelay);
            slideshowAnimator.setTarget(viewPager);
            slideshowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Moving the pager fires onPageSelected, which advances currentIndex for the
                    // next check. On the last page the animation restarts without moving, so the
                    // slideshow stays there until it is stopped.
                    if (currentIndex + 1 < mediaList.size()) {
                        viewPager.setCurrentItem(currentIndex + 1);
                        slideshowAnimator.start();
                    }
                    else {
                        slideshowAnimator.start();
                    }
                }
            });
            slideshowAnimator.start();
        }
    }
    /**
     * Keeps the old position, requeries the folder, and finishes instead when nothing is left.
     */
    public void reloadMedia()
    {
        MediaPagerAdapter adapter = (MediaPagerAdapter) viewPager.getAdapter();
        int index = viewPager.getCurrentItem();
        mediaList = loadMediaList();
        if (!finishIfEmpty())
        {
            // Detaching and reattaching the adapter makes the pager rebuild its pages from the new
            // list.
            viewPager.setAdapter(null);
            adapter.updateItems(mediaList);
            viewPager.setAdapter(adapter);
            // Example: deleting the last of 5 pages at index 4 leaves 4 items and min(4, 4) = 4;
            // ViewPager clamps that past-the-end index, so page 3 is shown.
            index = Math.min(index, adapter.getCount());
            viewPager.setCurrentItem(index);
            // loadMediaList pointed currentIndex at the opened file, so it follows the page shown.
            currentIndex = viewPager.getCurrentItem();
            updateTitleAndInfo();
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        // Only crop requests are handled; other results are ignored.
        if (requestCode == Crop.REQUEST_CROP)
        {
            onCropResult(resultCode, result);
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Clears the global flag so a later startSlideshow call does nothing.
        GalleryConfig.isSlideshowRunning = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medium);
        viewPager = findViewById(R.id.view_pager);
        undoDeleteButton = findViewById(R.id.undo_delete);
        ssCancelButton = findViewById(R.id.ss_cancel);
        ssEffectsButton = findViewById(R.id.ss_effects);
        // Checks for storage permission before any path lookup, since every later step reads files
        // or MediaStore.
        if (!GalleryUtils.hasStoragePermission(getApplicationContext()))
        {
            finish();
            return;
        }
        // Get the path to the medium to show:
        Uri uri = getIntent().getData();
        if (uri != null)
        {
            Cursor cursor = null;
            // No row, column or cursor leaves no path, not the one of an earlier launch.
            mediumPath = null;
            try
            {
                // Resolves a content URI to a file path through the DATA column; the cursor is
                // closed in finally even when the query throws.
                String[] projection = { MediaStore.Images.Media.DATA };
                cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null)
                {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index >= 0 && cursor.moveToFirst())
                        mediumPath = cursor.getString(column_index);
                }
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        else
            mediumPath = getIntent().getStringExtra("medium");
        // Correct path is required:
        if (mediumPath == null || mediumPath.isEmpty())
        {
            GalleryUtils.showToast(getApplicationContext(), R.string.unknown_error);
            finish();
            return;
        }
        // The statics outlive earlier launches, so the index, fullscreen flag and delete state are
        // reset before use.
        currentIndex = 0;
        isFullscreen = true;
        actionBar = getSupportActionBar();
        pendingDeletePath = "";
        deletedPath = "";
        hideSystemUi();
        // Asks the media scanner to index the opened file; the scan runs asynchronously, so the
        // query below does not wait for it.
        MediaScannerConnection.scanFile(this, new String[]{mediumPath}, null, null);
        applyActionBarMargins();
        // Get all images/video in current folder by building a list of MediaItems.
        folderPath = new File(mediumPath).getParent();
        mediaList = loadMediaList();
        if (!finishIfEmpty())
        {
            pagerAdapter = new MediaPagerAdapter(this, getSupportFragmentManager(), mediaList);
            viewPager.setAdapter(pagerAdapter);
            // The page-change listener is added after this call, so it does not fire for the first
            // page; updateTitleAndInfo is called directly instead.
            viewPager.setCurrentItem(currentIndex);
            viewPager.addOnPageChangeListener(this);
            viewPager.setOnTouchListener(this);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            updateTitleAndInfo();
            ssCancelButton.setVisibility(View.GONE);
            ssCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(),"Slideshow Stopped", Toast.LENGTH_SHORT).show();
                    GalleryConfig.isSlideshowRunning = false;
                    // Listeners are removed before end(), because end() fires onAnimationEnd,
                    // which would otherwise start the loop again.
                    slideshowAnimator.removeAllListeners();
                    slideshowAnimator.end();
                    slideshowAnimator.cancel();
                    ssCancelButton.setVisibility(View.INVISIBLE);
                    ssEffectsButton.setVisibility(View.INVISIBLE);
                }
            });
            ssEffectsButton.setVisibility(View.GONE);
            ssEffectsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedDialog();
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        invalidateOptionsMenu();
        getMenuInflater().inflate(R.menu.viewpager_menu, menu);
        // Sets the seven edit and share-target items from GalleryConfig.showEditOptions; items not
        // named here keep the visibility given in the menu resource.
        if(!GalleryConfig.showEditOptions) {
            menu.findItem(R.id.menu_crop).setVisible(false);
            menu.findItem(R.id.set_effect).setVisible(false);
            menu.findItem(R.id.set_filters).setVisible(false);
            menu.findItem(R.id.set_slide).setVisible(false);
            menu.findItem(R.id.menu_set_as_wallpaper).setVisible(false);
            menu.findItem(R.id.menu_set_use_as).setVisible(false);
            menu.findItem(R.id.menu_set_openwith).setVisible(false);

        }
        else {
            menu.findItem(R.id.menu_crop).setVisible(true);
            menu.findItem(R.id.set_effect).setVisible(true);
            menu.findItem(R.id.set_filters).setVisible(true);
            menu.findItem(R.id.set_slide).setVisible(true);
            menu.findItem(R.id.menu_set_as_wallpaper).setVisible(true);
            menu.findItem(R.id.menu_set_use_as).setVisible(true);
            menu.findItem(R.id.menu_set_openwith).setVisible(true);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Commits a pending delete before any action, so the action works on the list as it will
        // stay.
        commitDelete();
        // Each action is wrapped in a catch-all, so a failing action only returns true and shows
        // nothing.
        switch (item.getItemId())
        {
            case R.id.menu_share:
                try {
                    shareCurrent();
                }catch (Exception ed){}
                return true;
            case R.id.menu_delete:
                try{
                    final AlertDialog.Builder alertd = new AlertDialog.Builder(this);
                    alertd.setTitle("Are you sure want to delete ?");
                    alertd.setPositiveButton(R.string.ok, null);
                    alertd.setNegativeButton(R.string.cancel, null);
                    final AlertDialog dialog = alertd.create();
                    dialog.show();
                    Button okBt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Both buttons' listeners replace the builder's after show, so each closes the
                    // dialog by itself; only OK calls deleteCurrent.
                    okBt.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            deleteCurrent();
                            dialog.dismiss();
                        }
                    });
                    Button noBt = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    noBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }catch (Exception ed){}
                return true;
            case R.id.menu_crop:
                try{
                    // fileExtension comes from updateTitleAndInfo, and the comparison is exact, so
                    // only a lowercase "gif" extension is refused.
                    if(fileExtension.equals("gif")){
                        Toast.makeText(getApplicationContext(),"Crop isn't supported for this image", Toast.LENGTH_SHORT).show();
                    }else {
                        cropFile = new File(MediaActivity.selectedPath);
                        cropUri = Uri.fromFile(cropFile);
                        // The crop always writes to the same "cropped" file in the cache; the
                        // result comes back through onActivityResult with Crop.REQUEST_CROP, and
                        // onCropResult copies it out.
                        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        Crop.of(cropUri, outputUri).asSquare().start(this);
                    }
                }catch (Exception ed){}
                return true;
            case R.id.set_effect:
                try{
                    if(fileExtension.equals("gif")){
                        Toast.makeText(getApplicationContext(),"Effect isn't supported for this image", Toast.LENGTH_SHORT).show();
                    } else {
                        // Starts EffectsActivity with no data in the intent.
                        Intent intent = new Intent(getApplicationContext(), EffectsActivity.class);
                        startActivity(intent);
                    }
                }catch (Exception ed){}
                return true;
            case R.id.set_filters:
                try{
                    if(fileExtension.equals("gif")){
                        Toast.makeText(getApplicationContext(),"Filter isn't supported for this image", Toast.LENGTH_SHORT).show();
                    } else {
                        filterFile = new File(MediaActivity.selectedPath);
                        filterUri = Uri.fromFile(filterFile);
                        // Offers the current file to any app that handles ACTION_EDIT for images,
                        // through a chooser.
                        Intent photoEdit = new Intent(Intent.ACTION_EDIT);
                        photoEdit.setDataAndType(filterUri, "image/*");
                        startActivity(Intent.createChooser(photoEdit, "Edit with"));
                    }
                }catch (Exception ed){}
                return true;
            case R.id.set_slide:
                try{
                    // Loads the saved delay; when it is 500, which is also the value returned when
                    // nothing is stored, 500 is written back so the key exists.
                    slideshowDelay = getSlideshowSpeed("Speed");
                    if (slideshowDelay == 500){
                        saveSlideshowSpeed("Speed",500);
                    }
                    // Sets the flag before startSlideshow, which does nothing without it, and
                    // shows the stop and speed buttons.
                    GalleryConfig.isSlideshowRunning = true;
                    ssCancelButton.setVisibility(View.VISIBLE);
                    ssEffectsButton.setVisibility(View.VISIBLE);
                    startSlideshow();
                }catch (Exception ed){}
                return true;
            case R.id.menu_set_as_wallpaper:
                try {
                    filterFile = new File(MediaActivity.selectedPath);
                    filterUri = Uri.fromFile(filterFile);
                    // The Set as and Use as actions both send ACTION_ATTACH_DATA for the file;
                    // only the chooser title differs.
                    Intent asintent = new Intent(Intent.ACTION_ATTACH_DATA);
                    asintent.setDataAndType(filterUri, "image/*");
                    startActivity(Intent.createChooser(asintent, "Set as"));
                }catch (Exception ed){}
                return true;
            case R.id.menu_set_openwith:
                try{
                    filterFile = new File(MediaActivity.selectedPath);
                    filterUri = Uri.fromFile(filterFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(filterUri, "image/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.openwith)));
                }catch (Exception ed){}
                return true;
            case R.id.menu_edit:
                try {
                    renameCurrent();
                }catch (Exception ed){}
                return true;
            case R.id.menu_set_use_as:
                try{
                    filterFile = new File(MediaActivity.selectedPath);
                    filterUri = Uri.fromFile(filterFile);
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(filterUri, "image/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.useas)));
                }catch (Exception ed){}
                return true;
            case R.id.menu_details:
                try{
                    // Bounds are loaded first because the dialog's resolution line reads
                    // imageWidth and imageHeight.
                    loadImageSize();
                    showPropertyDialog();
                }catch (Exception ed){}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPageScrollStateChanged(int state)
    {
        // When a drag starts, tells the adapter which page is being left, using currentIndex.
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
        {
            MediaPagerAdapter adapter = (MediaPagerAdapter) viewPager.getAdapter();
            adapter.itemDragged(currentIndex);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {}
    @Override
    public void onPageSelected(int position)
    {
        // updateTitleAndInfo reads the pager's current item, which is already position, so it can
        // run before currentIndex is updated.
        updateTitleAndInfo();
        currentIndex = position;
        // Rebuilds the options menu for the newly selected page.
        supportInvalidateOptionsMenu();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Otherwise the slideshow restarts itself forever and keeps the finished activity alive.
        if (slideshowAnimator != null)
        {
            slideshowAnimator.removeAllListeners();
            slideshowAnimator.cancel();
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Commits a pending delete when the activity leaves the foreground, so the delete is not
        // left hanging.
        commitDelete();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Permission can be revoked while the activity is paused, so it is checked again on each
        // resume.
        if (!GalleryUtils.hasStoragePermission(getApplicationContext()))
            finish();
    }
    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // Only clears fullscreen when the system bars appear; setting it back is left to
        // toggleControls. The adapter then gets the resulting state.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            isFullscreen = false;
        MediaPagerAdapter adapter = (MediaPagerAdapter) viewPager.getAdapter();
        adapter.updateUiVisibility(isFullscreen, currentIndex);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Any touch on the pager commits a pending delete; returning false leaves the swipe to the
        // pager.
        if (isDeletePending)
            commitDelete();
        return false;
    }
}
