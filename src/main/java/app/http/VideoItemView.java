/*
 * Builds one participant tile for a call grid. The constructor inflates a layout and caches its
 * uid label, debug text, mic icon, and the video, no-video and audio-indicator containers; the
 * setters then toggle those parts. The inflated tree is kept in view and returned by getView
 * rather than added to this frame. State set by one call is read by others: setUid decides
 * screenShareMode, which setAudioEnable reads, and setAudioEnable's flag gates setMicAudioVolume,
 * so setUid should come first.
 */
package app.http;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jaltavia.brtc_android_demo.test.R;

public class VideoItemView extends FrameLayout  {
    public View view;
    public View canvas;
    public int uid = 0;
    public boolean audioEnabled;
    public boolean videoEnabled;
    public boolean screenShareMode;
    public TextView uidText;
    public TextView debugText;
    public ImageView audioIcon;
    public LinearLayout videoLayout;
    public LinearLayout noVideoLayout;
    public LinearLayout audioShowLayout;

    public VideoItemView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.control_video_item, null);

        uidText = view.findViewById(R.id.tv_userid);
        debugText = view.findViewById(R.id.tv_debug);
        audioIcon = view.findViewById(R.id.iv_audio);
        videoLayout = view.findViewById(R.id.ly_video);
        noVideoLayout = view.findViewById(R.id.ly_no_video);
        audioShowLayout = view.findViewById(R.id.ll_audio_show);
    }

    /**
     * Hiding uses INVISIBLE, so the label keeps its space, and the previous text is left in place.
     */
    public void showDebugText(Boolean b, String text) {
        debugText.setVisibility(b ? VISIBLE : INVISIBLE);
        if (b)
            debugText.setText(text);
    }

    public View getVideoView() {
        return canvas;
    }

    public int getUid() {
        return uid;
    }

    public View getView() {
        return view;
    }

    public void setAudioEnable(boolean isEnable) {
        this.audioEnabled = isEnable;
        if (screenShareMode) {
            audioIcon.setImageResource(R.mipmap.ic_screen);
        }else {
            audioIcon.setImageResource(isEnable ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
        }
    }

    /**
     * Does nothing while audio is disabled. A volume of 0 shows the plain mic, and 1 to 25, 26 to
     * 50, 51 to 75 and above 75 pick the four level icons, so 40 shows the 50 icon. Unlike
     * setAudioEnable, it does not look at screenShareMode.
     */
    public void setMicAudioVolume(int volume) {
        if (!audioEnabled)
            return;

        if (volume == 0) {
            audioIcon.setImageResource(R.mipmap.ic_mic_normal);
        } else if (volume <= 25) {
            audioIcon.setImageResource(R.mipmap.ic_mic_volume_percent_25);
        } else if (volume <= 50) {
            audioIcon.setImageResource(R.mipmap.ic_mic_volume_percent_50);
        } else if (volume <= 75) {
            audioIcon.setImageResource(R.mipmap.ic_mic_volume_percent_75);
        } else {
            audioIcon.setImageResource(R.mipmap.ic_mic_volume_percent_100);
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
        // The last decimal digit is a tag and the rest is the shown id: 12341 gives screen-share
        // mode and label "1234", while 12340 gives normal mode and the same label.
        screenShareMode = (uid % 10) == 1;
        uidText.setText("" + uid / 10);
    }

    public void setVideoEnable(boolean b) {
        this.videoEnabled = b;

        videoLayout.setVisibility(b ? VISIBLE : GONE);
        noVideoLayout.setVisibility(videoEnabled ? GONE : VISIBLE);

        // These are RelativeLayout params, so the audio indicator's parent must be a
        // RelativeLayout. With video the indicator sits at the video box's bottom-left; without
        // video it sits at the parent's bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (videoEnabled) {
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.ly_video);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ly_video);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        audioShowLayout.setLayoutParams(params);
    }

    public void setVideoView(View videoView) {
        // Clearing first keeps exactly one video view in the box, and canvas remembers it for
        // getVideoView.
        videoLayout.removeAllViews();
        canvas = videoView;
        videoLayout.addView(videoView);
    }
}
