/*
 * Holds, in a static field, the path of the picture the effects screen opens.
 */
package com.android.gallery.activities;

/**
 * The gallery's folder screen; the viewer uses only the path of the selected file.
 */
public class MediaActivity
{
    public static String selectedPath;
}
