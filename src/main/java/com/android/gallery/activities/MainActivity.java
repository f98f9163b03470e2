package com.android.gallery.activities;

/**
 * The gallery's main screen; the viewer uses only its choice of media.
 */
public class MainActivity
{
    /** 0 for pictures, 1 for videos. */
    public static int mediaType = 0;
}
