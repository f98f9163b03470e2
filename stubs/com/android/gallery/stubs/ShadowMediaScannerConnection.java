package com.android.gallery.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the device's media scanner, which Robolectric lacks (registered for every test in
 * robolectric.properties): a scanned file that exists is indexed in the media store
 * (MediaStoreProvider) as a picture or a video by its extension, the rows of a path that is gone
 * are dropped, and the listener is then called back, later, on the main looper.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection
{
    private static final String PICTURE = ".*\\.(jpe?g|png|gif|bmp|webp)";
    private static final String VIDEO = ".*\\.(mp4|3gp|webm|mkv)";

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback)
    {
        ContentResolver resolver = context.getContentResolver();
        for (final String path : paths)
        {
            File file = new File(path);
            String name = path.toLowerCase(Locale.ROOT);
            Uri uri = null;
            if (file.isFile() && (name.matches(PICTURE) || name.matches(VIDEO)))
            {
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.DATA, path);
                row.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
                row.put(MediaStore.MediaColumns.SIZE, file.length());
                uri = resolver.insert(name.matches(VIDEO) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            }
            else if (!file.exists())
            {
                String[] args = {path};
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", args);
                resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", args);
            }
            final Uri scanned = uri;
            if (callback != null)
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onScanCompleted(path, scanned);
                    }
                });
        }
    }
}
