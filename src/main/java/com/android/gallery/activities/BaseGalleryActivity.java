/*
 * Gives each screen that extends it a GalleryConfig built in onCreate, so config is null until
 * super.onCreate has run.
 */
package com.android.gallery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.gallery.GalleryConfig;

/**
 * Base of the gallery's screens: gives them the settings in config.
 */
public class BaseGalleryActivity extends AppCompatActivity
{
    protected GalleryConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        config = new GalleryConfig(getApplicationContext());
    }
}
