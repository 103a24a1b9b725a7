/*
 * Tells taps from swipes on the video area and toggles the control panels on a tap. A tap hides
 * the top panel and pushes the bottom panel 48dp down past its edge; or it shows both again and
 * schedules hidePanelRunnable for 2 seconds later. onTouch always returns false, so the view's own
 * touch handling still runs.
 */
package app.call.ui.handlers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public class VideoSwipeTouchListener implements View.OnTouchListener
{
    public final CallingNvMActivity activity;
    /**
     * 0 marks a possible tap and -1 a swipe; it is reset on each down and updated on each move.
     */
    public int touchState;
    /**
     * Where the last ACTION_DOWN happened, in the view's own coordinates, as MotionEvent.getX
     * gives them.
     */
    public float downX;
    public float downY;

    public VideoSwipeTouchListener(CallingNvMActivity activity)
    {
        this.activity = activity;
        touchState = 0;
        downX = 0;
        downY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        //屏幕点击隐藏按钮
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: // 处理滑动的代码
                float dX = Math.abs(event.getX() - downX);
                float dY = Math.abs(event.getY() - downY);
                // A move marks the gesture as a swipe once the horizontal or vertical distance
                // reaches the touch slop; the mark can clear again.
                if (dX >= activity.touchSlop || dY >= activity.touchSlop)
                {
                    touchState = -1;
                } else
                {
                    // Example with a slop of 16 px: moving 20 px right sets -1, and coming back to
                    // 5 px sets 0, so the release still counts as a tap.
                    touchState = 0;
                }
                break;
            case MotionEvent.ACTION_UP: // 处理点击的代码
                if (touchState == 0)
                {
                    // Any pending auto-hide is cancelled first so it cannot act after this toggle;
                    // a new one is posted only when the panels end up visible.
                    activity.handler.removeCallbacks(activity.hidePanelRunnable);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.bottomPanel.getLayoutParams();
                    if (activity.panelVisible)
                    {
                        activity.topPanel.setVisibility(View.GONE);
                        // Example: density 3.0 gives (int)(48 * 3.0 + 0.5) = 144, so the bottom
                        // margin becomes -144 px.
                        int bottomMargin = -(int) (48 * (activity.getApplicationContext().getResources().getDisplayMetrics().density) + 0.5f); // 48dp 换算成像素
                        params.setMargins(0, 0, 0, bottomMargin);
                    } else
                    {
                        activity.topPanel.setVisibility(View.VISIBLE);
                        params.setMargins(0, 0, 0, 0);
                    }
                    activity.bottomPanel.setLayoutParams(params);
                    // The flag flips after the layout change, so the check below reads the new
                    // state.
                    activity.panelVisible = !activity.panelVisible;
                    if (activity.panelVisible)
                    {
                        // hidePanelRunnable is posted 2000 ms ahead only right after the panels
                        // are shown. Actions other than down, move and up leave every field as it
                        // is.
                        activity.handler.postDelayed(activity.hidePanelRunnable, 2000);
                    }
                }
                break;
        }
        return false;
    }
}
