/*
 * MediaFragment casts its host to this type and calls toggleControls on every tap.
 */
package com.android.gallery.fragments.listeners;

/**
 * Implemented by the screen that hosts the pages: a tap on a page shows or hides its controls.
 */
public interface ControlsToggleListener
{
    void toggleControls();
}
