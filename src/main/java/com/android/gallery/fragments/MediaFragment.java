/*
 * Builds its view in code from two arguments set by newInstance: a VideoView with a
 * MediaController for a video, or an ImageView holding a screen-sized decode for a picture.
 * Playback follows the pager's visibility hint, both when the view is built and when the hint
 * changes later. The adapter calls itemDragged and updateUiVisibility on live pages. Taps go to
 * the host activity, which must implement ControlsToggleListener.
 */
package com.android.gallery.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.gallery.fragments.listeners.ControlsToggleListener;
import com.android.gallery.models.MediaItem;

/**
 * A page of the viewer: the picture, scaled down to the screen, or the video with its controls.
 * The video plays while its page is the one shown. A tap toggles the viewer's controls.
 */
public class MediaFragment extends Fragment implements View.OnClickListener
{
    private static final String PATH = "path";
    private static final String IS_VIDEO = "is_video";
    private VideoView videoView;
    private MediaController mediaController;

    public static MediaFragment newInstance(MediaItem medium)
    {
        // Arguments rather than fields, so the fragment manager can rebuild the page with the same
        // file.
        Bundle arguments = new Bundle();
        arguments.putString(PATH, medium.getPath());
        arguments.putBoolean(IS_VIDEO, medium.isVideo());
        MediaFragment page = new MediaFragment();
        page.setArguments(arguments);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String path = getArguments().getString(PATH);
        View view;
        if (getArguments().getBoolean(IS_VIDEO))
        {
            videoView = new VideoView(getActivity());
            mediaController = new MediaController(getActivity());
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(path);
            // The hint can arrive before the view exists, while videoView is still null, so a page
            // that is already visible starts playing here.
            if (getUserVisibleHint())
                videoView.start();
            view = videoView;
        }
        else
        {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(decodeForScreen(path));
            view = imageView;
        }
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Pictures, and pages whose view is not built yet, have no VideoView, so there is nothing
        // to do.
        if (videoView == null)
            return;
        if (isVisibleToUser)
            videoView.start();
        else
            videoView.pause();
    }

    @Override
    public void onClick(View v)
    {
        ((ControlsToggleListener) getActivity()).toggleControls();
    }

    public void itemDragged()
    {
        if (videoView != null)
            videoView.pause();
    }

    public void updateUiVisibility(boolean isFullscreen)
    {
        if (mediaController == null)
            return;
        if (isFullscreen)
            mediaController.hide();
        else
            mediaController.show();
    }

    /**
     * Decodes the picture with the largest power-of-two reduction that still covers the screen.
     */
    private Bitmap decodeForScreen(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics screen = getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        // Doubles the reduction while halving again still leaves both sides at least the screen's:
        // a 4000 × 3000 picture on a 1920 × 1080 screen stops at 2, decoding about 2000 × 1500.
        while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
