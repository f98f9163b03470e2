/*
 * Holds the gallery's sort order in the private "Prefs" preferences file, read through getSorting,
 * and two static flags any screen can read or set; each screen makes its own instance.
 */
package com.android.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gallery's settings: the sort order kept in the app's preferences, and flags shared by its
 * screens.
 */
public class GalleryConfig
{
    /**
     * The sort values are separate bits, so SORT_DESCENDING can be added to one key: 2 | 1024 =
     * 1026 means date taken, newest first, which is what getSorting returns when nothing is
     * stored.
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_DATE_TAKEN = 2;
    public static final int SORT_BY_SIZE = 4;
    public static final int SORT_DESCENDING = 1024;
    private static final String PREFS = "Prefs";
    private static final String SORTING = "sorting";
    public static boolean isSlideshowRunning = false;
    public static boolean showEditOptions = true;
    private final SharedPreferences prefs;

    public GalleryConfig(Context context)
    {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns one SORT_BY_ value, with SORT_DESCENDING added for a descending order. Newest first
     * by date taken when nothing is stored.
     */
    public int getSorting()
    {
        return prefs.getInt(SORTING, SORT_BY_DATE_TAKEN | SORT_DESCENDING);
    }
}
