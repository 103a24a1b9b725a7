/*
 * Handles ViewPager page selection. It records the page as currentPage, paints the selected page's
 * indicator dot blue and the others white, and lays the fragments out again. The selected fragment
 * gets layoutFull with the engine, canvases and local uid; its neighbours get layoutHalf with the
 * engine and local uid. The position is used directly as the index into videoFragments and
 * pointViews. The scroll callbacks do nothing.
 */
package app.call.ui.handlers;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.baijiayun.log.BJFileLog;

import app.call.ui.fragments.VideoFragment;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;
import org.jaltavia.brtc_android_demo.test.R;

public class VideoPageChangeListener implements ViewPager.OnPageChangeListener
{

    public final CallingNvMActivity activity;


    public VideoPageChangeListener(CallingNvMActivity activity)
    {
        this.activity = activity;
    }



    @Override
    public void onPageSelected(int position )
    {

        Log.d("BRTCDemo-CallingNvMActivity", "onPageSelected pos=" + position + ", videoFragmentList.size()=" + activity.videoFragments.size());
        BJFileLog.d(CallingNvMActivity.class, "onPageSelected pos=" + position + ", videoFragmentList.size()=" + activity.videoFragments.size());
        // currentPage holds the raw pager position, before any dot or layout work.
        activity.currentPage = position;
        // 切换白点
        for (int i=0; i<activity.videoFragments.size(); i++) {
            // 设置翻到的页数白点变蓝色，其他为白点
            if (i == position) {
                // The loop counts videoFragments, not adapter pages, so pointViews needs at least
                // as many entries as fragments. Dots of pages missing from the pager are
                // recoloured too; setImageResource leaves their visibility as it is.
                activity.pointViews[i].setImageResource(R.mipmap.ic_point_blue);
            } else {
                activity.pointViews[i].setImageResource(R.mipmap.ic_point_white);
            }
        }

        // 切换显示的View（全屏与半屏）
        if(position == 0) {
            // Page 0: fragment 0 goes full and fragment 1 half when the list has one. Fragment 2
            // is not touched.
            VideoFragment videoFragment0 = activity.videoFragments.get(0);
            videoFragment0.layoutFull(activity.rtcEngine, activity.canvases, activity.localUid);

            if(activity.videoFragments.size()>1) {
                VideoFragment videoFragment1 = activity.videoFragments.get(1);
                videoFragment1.layoutHalf(activity.rtcEngine, activity.localUid);
            }

        }else if(position == 1) {
            // Index 0 is the previous page and index 1 the selected one.
            VideoFragment videoFragment0 = activity.videoFragments.get(0);
            videoFragment0.layoutHalf(activity.rtcEngine, activity.localUid);

            VideoFragment videoFragment1 = activity.videoFragments.get(1);
            videoFragment1.layoutFull(activity.rtcEngine, activity.canvases, activity.localUid);

            // Fragment 2 is set to half only when the list holds it, since page 1 is flanked by
            // fragments 0 and 2.
            if(activity.videoFragments.size()>2) {
                VideoFragment videoFragment2 = activity.videoFragments.get(2);
                videoFragment2.layoutHalf(activity.rtcEngine, activity.localUid);
            }

        } else if(position == 2) {
            // Page 2: fragment 1 goes half and fragment 2 full, while fragment 0 keeps whatever
            // layout it last got. A position above 2 matches no branch and only recolours dots.
            VideoFragment videoFragment1 = activity.videoFragments.get(1);
            videoFragment1.layoutHalf(activity.rtcEngine, activity.localUid);
            VideoFragment videoFragment2 = activity.videoFragments.get(2);
            videoFragment2.layoutFull(activity.rtcEngine, activity.canvases, activity.localUid);


        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int status)
    {
    }
}
