/*
 * Wraps a stream canvas's view in a VideoItemView, stores it by uid in videoItems and places it on
 * one of three pages by the map's new size. Sizes 1 to 4 go to fragment 0, 5 to 8 to fragment 1,
 * and 9 and above to fragment 2. Reaching 5 or 9 shows indicator dots and adds the next fragment
 * to the pager adapter when it is missing. StreamCanvasRemover takes views back out and shrinks
 * the map.
 */
package app.call.ui.handlers;

import android.util.Log;
import android.view.View;

import com.baijiayun.log.BJFileLog;

import app.call.ui.fragments.VideoFragment;
import app.http.VideoItemView;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;
import org.jaltavia.sdk.BRTCCanvas;

public class StreamCanvasAttacher implements Runnable {
    public final CallingNvMActivity activity;
    public final BRTCCanvas canvas;
    public final int uid;

    public StreamCanvasAttacher(CallingNvMActivity activity, BRTCCanvas canvas, int uid) {
        this.activity = activity;
        this.canvas = canvas;
        this.uid = uid;
    }

    @Override
    public void run() {
        VideoItemView videoItemView = new VideoItemView(activity);
        videoItemView.setVideoView(canvas.getView());
        videoItemView.setUid(uid);
        // The put comes before the size checks, so the count includes this view: the first stream
        // gives size 1 and the fifth gives 5. A uid already present replaces its entry without
        // raising the size.
        activity.videoItems.put(uid, videoItemView);
        Log.d("BRTCDemo-CallingNvMActivity", "setStreamInCanvas uid=" + uid + ", videoLayoutMap.size()=" + activity.videoItems.size());
        BJFileLog.d(CallingNvMActivity.class, "setStreamInCanvas uid=" + uid + ", videoLayoutMap.size()=" + activity.videoItems.size() + ", videoFragmentList.size()=" + activity.videoFragments.size());
        if (activity.videoItems.size() < 5) { //添加到第一页
            // Fragment 0 takes up to four views, at sizes 1 to 4.
            VideoFragment videoFragment = activity.videoFragments.get(0);
            videoFragment.addItem(videoItemView);
        } else if (activity.videoItems.size() == 5) { //第一次添加第2页
            // Dots 0 and 1 are made visible together, since this is the first time a second page
            // is needed.
            activity.pointViews[0].setVisibility(View.VISIBLE);
            activity.pointViews[1].setVisibility(View.VISIBLE);
            // The page is added only if the adapter has just one page; the view goes to page two
            // either way.
            if(activity.pagerAdapter.getCount() == 1) {
                activity.pagerAdapter.addPage(activity.videoFragments.get(1));
                Log.d("BRTCDemo-CallingNvMActivity", "videoCount == 5 addSeacondFragment");
                BJFileLog.d(CallingNvMActivity.class, "addSeacondFragment videoFragmentList.size()=" + activity.videoFragments.size());
            }
            // Example: the fifth view adds fragment 1 to the adapter when its count is 1 and
            // becomes that page's first item. Views six to eight take the next branch.
            activity.videoFragments.get(1).addItem(videoItemView);
        } else if (activity.videoItems.size() < 9) {
            activity.videoFragments.get(1).addItem(videoItemView);
        } else if (activity.videoItems.size() == 9) { //开始添加第3页
            // Only the third dot is switched on here.
            activity.pointViews[2].setVisibility(View.VISIBLE);
          if(activity.pagerAdapter.getCount() == 2) {
                activity.pagerAdapter.addPage(activity.videoFragments.get(2));
                Log.d("BRTCDemo-CallingNvMActivity", "videoCount == 9 addThirdFragment");
                BJFileLog.d(CallingNvMActivity.class, "addThirdFragment videoFragmentList.size()=" + activity.videoFragments.size());
            }
            // The adapter count is compared with 2, so fragment 2 is added only when exactly two
            // pages exist.
            activity.videoFragments.get(2).addItem(videoItemView);
        } else {
            // All sizes above 9 go to fragment 2; nothing here caps the count. videoFragments must
            // already hold three fragments, because this code adds them to the adapter but never
            // creates them.
            activity.videoFragments.get(2).addItem(videoItemView);
        }
    }
}
