package app.http;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.call.ui.fragments.VideoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager over VideoFragment pages; ids runs in step with pages, one ever-growing number per
 * added page, so ids are never reused.
 */
public class CanvasPagerAdapter extends FragmentPagerAdapter {
    public List<VideoFragment> pages = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
    public int nextId = 0;
    // the FragmentManager keeps a page's fragment under the tag of its first id, so a page
    // that comes back keeps that id
    public Map<Fragment, Integer> firstIds = new HashMap<>();

    public CanvasPagerAdapter(FragmentManager fm, List<VideoFragment> pages) {
        super(fm);
        for (VideoFragment item : pages) {
            this.pages.add(item);
            ids.add(nextId++);
        }
    }

    // number of pages
    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        firstIds.putIfAbsent(pages.get(position), ids.get(position));
        return firstIds.get(pages.get(position));
    }

    // pages that are no longer held are dropped on refresh
    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    /**
     * Duplicates are skipped by equals so the same fragment is never paged twice.
     */
    public void addPage(VideoFragment page) {
        if (pages.contains(page))
            return;

        pages.add(page);
        ids.add(nextId++);
        // refresh the pages
        notifyDataSetChanged();
    }
}
