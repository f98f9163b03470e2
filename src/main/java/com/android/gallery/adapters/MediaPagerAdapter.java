/*
 * Feeds the viewer's pager one MediaFragment per MediaItem and remembers the fragments that
 * currently exist by position, so the host can forward drags and fullscreen changes to the right
 * page. Positions are added when the pager instantiates a page and removed when it destroys one.
 */
package com.android.gallery.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.android.gallery.fragments.MediaFragment;
import com.android.gallery.models.MediaItem;

import java.util.List;

/**
 * One page a picture or video of the list.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter
{
    private List<MediaItem> media;
    private final SparseArray<MediaFragment> pages = new SparseArray<>();

    public MediaPagerAdapter(Activity activity, FragmentManager fragmentManager, List<MediaItem> media)
    {
        super(fragmentManager);
        this.media = media;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Each page gets only the item's path and video flag, through newInstance's arguments.
        return MediaFragment.newInstance(media.get(position));
    }

    @Override
    public int getCount()
    {
        return media.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        MediaFragment page = (MediaFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    public void updateItems(List<MediaItem> media)
    {
        this.media = media;
        // The list is replaced by reference, not copied; the pager then rereads getCount.
        notifyDataSetChanged();
    }

    public void itemDragged(int position)
    {
        MediaFragment page = pages.get(position);
        // A position with no live page, one the pager has destroyed or not yet built, is ignored.
        if (page != null)
            page.itemDragged();
    }

    public void updateUiVisibility(boolean isFullscreen, int position)
    {
        MediaFragment page = pages.get(position);
        if (page != null)
            page.updateUiVisibility(isFullscreen);
    }
}
