/*
 * Removes a uid's view from the paged video layout. It walks the fragments in order; in a created
 * fragment that holds the uid, it re-seats the remaining views into the slots for one fewer view
 * and drops the item. Views never move between fragments. After each fragment, an empty fragment
 * that the pager adapter still holds is removed as a page with its dot hidden, and the walk stops
 * there. Last, the uid leaves videoItems and canvases, whose size StreamCanvasAttacher uses to
 * pick pages.
 */
package app.call.ui.handlers;

import android.util.Log;
import android.view.View;

import com.baijiayun.log.BJFileLog;

import app.call.ui.fragments.VideoFragment;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public class StreamCanvasRemover implements Runnable {
    public final CallingNvMActivity activity;
    public final int uid;

    public StreamCanvasRemover(CallingNvMActivity activity, int uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void run() {
        // An empty videoItems map skips everything, including the final removals. With any entries
        // the scan runs even when the uid is absent.
        if (activity.videoItems.size() > 0) {
            for(int fragIndex = 0; fragIndex < activity.videoFragments.size(); fragIndex++){
                VideoFragment fg = activity.videoFragments.get(fragIndex);
                Log.e("BRTCDemo-VideoFragment", "onRemoveStreamCanvas " + uid);
                BJFileLog.d(VideoFragment.class, "onRemoveStreamCanvas " + uid);
                // A fragment whose view is not created only logs; its items are not searched, but
                // it still goes through the empty-page check below.
                if (fg.viewCreated) {
                    for(int itemIndex = 0; itemIndex < fg.items.size(); itemIndex++){
                        int videoViewUid = fg.items.get(itemIndex).getUid();
                        if(videoViewUid == uid){
                            // itemSize is the count before removal, and each case lays out
                            // itemSize - 1 views. A count above 4 matches no case, so only the
                            // item is dropped from the list.
                            int itemSize = fg.items.size(); //删除多少个画面
                            // the views after the removed one move forward by one slot
                            switch (itemSize)
                            {
                                case 1:
                                    Log.d("BRTCDemo-VideoFragment", "removeStreamCanvas1 " + fg);
                                    BJFileLog.d(VideoFragment.class, "removeStreamCanvas1 " + fg);
                                    // With one view on the page, slot1 is emptied and the page
                                    // shows nothing.
                                    fg.slot1.removeAllViews(); //用于 1人画面模式 的移除当前View
                                    break;

                                case 2:
                                    Log.d("BRTCDemo-VideoFragment", "removeStreamCanvas2 " + fg);
                                    BJFileLog.d(VideoFragment.class, "removeStreamCanvas2 " + fg);
                                    // Example with [A, B]: removing A attaches B's view to slot1,
                                    // and removing B hides slot2 with A kept in slot1. Either way
                                    // slot5 is hidden and slots 3 and 4 are emptied.
                                    if (itemIndex == 0) {
                                        //当前是第1个画面，要删除了，将索引2画面加载到第1个
                                        fg.attachView(fg.slot1, fg.items.get(1).getView());
                                    }else{
                                        //当前是第2个画面，要删除了
                                        fg.slot2.setVisibility(View.GONE);
                                    }
                                    fg.slot5.setVisibility(View.GONE);
                                    fg.slot3.removeAllViews();
                                    fg.slot4.removeAllViews();
                                    break;

                                case 3:
                                    Log.d("BRTCDemo-VideoFragment", "removeStreamCanvas3 " + fg);
                                    BJFileLog.d(VideoFragment.class, "removeStreamCanvas3 " + fg);
                                    // Slots 2 and 3 are hidden and emptied, and the two views left
                                    // go to slot1 and slot4.
                                    fg.slot2.setVisibility(View.GONE);
                                    fg.slot3.setVisibility(View.GONE);
                                    fg.slot2.removeAllViews();
                                    fg.slot3.removeAllViews();
                                    // With [A, B, C], removing A puts B in slot1 and C in slot4;
                                    // removing B puts C in slot4; removing C puts B in slot4,
                                    // leaving A in slot1.
                                    if (itemIndex == 0) {
                                        fg.attachView(fg.slot1, fg.items.get(1).getView());
                                        fg.attachView(fg.slot4, fg.items.get(2).getView());
                                    }else if (itemIndex == 1) {
                                        fg.attachView(fg.slot4, fg.items.get(2).getView());
                                    }else{
                                        fg.attachView(fg.slot4, fg.items.get(1).getView());
                                    }
                                    break;
                                case 4:
                                    Log.d("BRTCDemo-VideoFragment", "removeStreamCanvas4 " + fg);
                                    BJFileLog.d(VideoFragment.class, "removeStreamCanvas4 " + fg);
                                    // Views after the removed one move up one slot among slots 1
                                    // to 3; e.g. removing B from [A, B, C, D] leaves A, C, D.
                                    // Removing index 3 needs no shift.
                                    if (itemIndex == 0) {
                                        fg.attachView(fg.slot1, fg.items.get(1).getView());
                                        fg.attachView(fg.slot2, fg.items.get(2).getView());
                                        fg.attachView(fg.slot3, fg.items.get(3).getView());
                                    }else if (itemIndex == 1) {
                                        fg.attachView(fg.slot2, fg.items.get(2).getView());
                                        fg.attachView(fg.slot3, fg.items.get(3).getView());
                                    }else if (itemIndex == 2) {
                                        fg.attachView(fg.slot3, fg.items.get(3).getView());
                                    }
                                    // In every case of four, slot4 is hidden and emptied.
                                    fg.slot4.setVisibility(View.GONE);
                                    fg.slot4.removeAllViews();
                                    break;
                            }
                            // The list entry is removed only after the case work, because the
                            // cases read items by their old indexes. The break ends the item loop,
                            // as later indexes have shifted.
                            fg.items.remove(itemIndex);
                            break;
                        }
                    }
                } else {
                    Log.e("BRTCDemo-VideoFragment", "removeStreamCanvas view not create " + fg);
                    BJFileLog.d(VideoFragment.class, "removeStreamCanvas view not create " + fg);
                }

                // This check runs for every fragment visited, whether or not it held the uid, so a
                // page that was already empty in the adapter is removed too.
                boolean containsFragment = activity.pagerAdapter.pages.contains(activity.videoFragments.get(fragIndex)); //是否包含第fragIndex个fragment
                if(containsFragment && activity.videoFragments.get(fragIndex).items.size() == 0){//第fragIndex个fragment内容元素为空
                    Log.d("BRTCDemo-CallingNvMActivity", "remove " + fragIndex + " fragment");
                    BJFileLog.d(CallingNvMActivity.class, "remove " + fragIndex + " fragment");
                    // The adapter position is looked up, as a dropped page before this one
                    // shifts it below fragIndex.
                    int position = activity.pagerAdapter.pages.indexOf(activity.videoFragments.get(fragIndex));
                    // pages and ids are removed at the same position so the two lists stay aligned
                    // before the adapter is notified.
                    activity.pagerAdapter.pages.remove(position);
                    activity.pagerAdapter.ids.remove(position);
                    activity.pagerAdapter.notifyDataSetChanged();
                    // The dot is chosen by the fragment index, not by the adapter position just
                    // removed.
                    activity.pointViews[fragIndex].setVisibility(View.GONE); //将指示器也减少一个
                    // The break ends the fragment walk, so fragments after this one are not
                    // searched for the uid on this call.
                    break;//一次只移除一个fragment
                }
            }

            // These removals run even when no fragment held the uid. Integer.valueOf boxes the
            // uid, so canvases.remove treats it as an element or key, not as a position.
            activity.videoItems.remove(uid);
            activity.canvases.remove(Integer.valueOf(uid));
            Log.d("BRTCDemo-CallingNvMActivity", "removeStreamInCanvas " + uid + ", videoLayoutMap.size()=" + activity.videoItems.size());
            BJFileLog.d(CallingNvMActivity.class, "removeStreamInCanvas " + uid + ", videoLayoutMap.size()=" + activity.videoItems.size());
        }
    }
}
