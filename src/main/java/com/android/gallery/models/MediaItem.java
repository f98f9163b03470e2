/*
 * Holds a file's path, kind, date taken and size, compared by whichever key the shared static
 * sorting names. Set sorting before sorting a list, since every comparison reads it.
 */
package com.android.gallery.models;

import com.android.gallery.GalleryConfig;

/**
 * One picture or video of a folder, ordered by the static sorting (a GalleryConfig sort value).
 */
public class MediaItem implements Comparable<MediaItem>
{
    public static int sorting;
    private final String path;
    private final boolean isVideo;
    private final long dateTaken;
    private final long size;

    public MediaItem(String path, boolean isVideo, long dateTaken, long size)
    {
        this.path = path;
        this.isVideo = isVideo;
        this.dateTaken = dateTaken;
        this.size = size;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isVideo()
    {
        return isVideo;
    }

    @Override
    public int compareTo(MediaItem other)
    {
        int result;
        // The name bit is checked first, then size, and date taken is the fallback; names compare
        // ignoring case.
        if ((sorting & GalleryConfig.SORT_BY_NAME) != 0)
            result = path.compareToIgnoreCase(other.path);
        else if ((sorting & GalleryConfig.SORT_BY_SIZE) != 0)
            result = Long.compare(size, other.size);
        else
            result = Long.compare(dateTaken, other.dateTaken);
        // The descending bit flips the sign, so 1026 (date taken, descending) puts the newest
        // first.
        return (sorting & GalleryConfig.SORT_DESCENDING) != 0 ? -result : result;
    }
}
