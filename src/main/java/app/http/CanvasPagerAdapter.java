package app.http;

import d.k.a.i_2;
import d.k.a.p;

import app.rtc.demo.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over VideoFragment pages; ids runs in step with canvases, one ever-growing number per
 * added page, so ids are never reused.
 */
public class CanvasPagerAdapter extends p {
    public List<VideoFragment> canvases = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
    public int nextId = 0;

    public CanvasPagerAdapter(i_2 fm, List<VideoFragment> canvases) {
        super(fm);
        for (VideoFragment item : canvases) {
            this.canvases.add(item);
            ids.add(nextId++);
        }
    }

    // number of pages
    @Override
    public int c() {
        return canvases.size();
    }

    /**
     * Duplicates are skipped by equals so the same fragment is never paged twice.
     */
    public void addCanvas(VideoFragment canvas) {
        if (canvases.contains(canvas))
            return;

        canvases.add(canvas);
        ids.add(nextId++);
        // refresh the pages
        d();
    }
}
