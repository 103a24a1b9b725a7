package app.call.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.http.VideoItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jaltavia.brtc_android_demo.test.R;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;

/**
 * One page of the call grid, up to four tiles: slot1 and slot2 in the upper row, slot3 and slot4 in
 * the lower row, whose container is slot5. Items added before the view exists are placed once it is created.
 */
public class VideoFragment extends Fragment {
    /**
     * False until onCreateView has looked up the slots and again after onDestroyView. addItem lays
     * items out only while this is true, because the slot fields come from a created view.
     */
    public boolean viewCreated = false;
    public List<VideoItemView> items = new ArrayList<>();
    public ViewGroup slot1;
    public ViewGroup slot2;
    public ViewGroup slot3;
    public ViewGroup slot4;
    public ViewGroup slot5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        slot1 = view.findViewById(R.id.video_slot1);
        slot2 = view.findViewById(R.id.video_slot2);
        slot3 = view.findViewById(R.id.video_slot3);
        slot4 = view.findViewById(R.id.video_slot4);
        slot5 = view.findViewById(R.id.video_slot5);
        viewCreated = true;
        // The slots must be looked up first, because layoutItems writes into all of them. Items
        // added before the view existed are placed here.
        layoutItems();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    public void addItem(VideoItemView item) {
        items.add(item);
        if (viewCreated) {
            layoutItems();
        }
    }

    /**
     * One tile fills the page, two share it top and bottom, three and four fill the grid.
     */
    public void layoutItems() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        // The first item always takes slot1. With one item the lower row (slot5) is hidden, so the
        // tile fills the page.
        attachView(slot1, items.get(0).getView());
        if (count == 1) {
            slot2.setVisibility(View.GONE);
            slot5.setVisibility(View.GONE);
        } else if (count == 2) {
            // With two items the second one goes to slot4 in the lower row, and slot2 and slot3
            // are hidden, so each row holds one tile.
            attachView(slot4, items.get(1).getView());
            slot2.setVisibility(View.GONE);
            slot3.setVisibility(View.GONE);
            slot5.setVisibility(View.VISIBLE);
        } else {
            attachView(slot2, items.get(1).getView());
            attachView(slot3, items.get(2).getView());
            if (count == 3) {
                // With three items slot4 is hidden, so slot3 stands alone in the lower row.
                slot4.setVisibility(View.GONE);
            } else {
                attachView(slot4, items.get(3).getView());
            }
            slot5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the tile into the slot, out of the slot that held it before.
     */
    public void attachView(ViewGroup slot, View v) {
        // A View can have only one parent, and adding it while it is still attached elsewhere
        // throws IllegalStateException.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        // Whatever tile the slot held before is cleared, so a slot shows one tile at a time.
        slot.removeAllViews();
        slot.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slot.setVisibility(View.VISIBLE);
    }

    /**
     * The page on screen: its remote users' video is rendered into their canvases.
     */
    public void layoutFull(BRTC rtcEngine, Map<Integer, BRTCCanvas> canvases, int localUid) {
        for (VideoItemView item : items) {
            // Uids with no canvas in the map are passed over and not started.
            BRTCCanvas canvas = canvases.get(item.getUid());
            if (item.getUid() != localUid && canvas != null) {
                rtcEngine.startRemoteView(item.getUid(), canvas);
            }
        }
    }

    /**
     * A page beside the one on screen: its remote users' video is not rendered.
     */
    public void layoutHalf(BRTC rtcEngine, int localUid) {
        for (VideoItemView item : items) {
            // Every remote uid on the page is stopped, whether or not it has a canvas.
            if (item.getUid() != localUid) {
                rtcEngine.stopRemoteView(item.getUid());
            }
        }
    }
}
