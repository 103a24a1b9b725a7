/*
 * Settings screen with thirteen on/off switches, each stored as a debug_* boolean in brtc_config.
 * onCreate looks up every icon, registers this activity as its click listener, reads the stored
 * values into matching boolean fields and draws each icon as on or off. A click on a switch flips
 * its field and passes it to saveToggle, which writes the key and redraws the icon. This keeps the
 * field, the stored value and the image in step.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.jaltavia.brtc_android_demo.test.R;

/**
 * debug 设置页面
 */
public class SetDebugConfigActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Editor for brtc_config, created in onCreate and reused by every saveToggle call.
     */
    public SharedPreferences.Editor editor;

    public ImageView backIcon;

    /**
     * Switch icons, each tied to one debug_* key; ftpIcon belongs to debug_fps.
     */
    public ImageView videoResolutionIcon, ftpIcon, upLossIcon, downLossIcon, rttIcon, videoBitrateIcon, audioBitrateIcon, audioSampleRateIcon;

    public ImageView streamTypeIcon, jitterDelayIcon, cpuIcon, receivedBytesIcon, sentBytesIcon;

    /**
     * In-memory copy of each stored switch; onClick flips it before saving, so it must match the
     * stored value when the screen opens.
     */
    public boolean videoResolutionOn, fpsOn, upLossOn, downLossOn, rttOn, videoBitrateOn, audioBitrateOn, audioSampleRateOn, streamTypeOn, jitterBufferDelayOn, cpuOn, receivedBytesOn, sentBytesOn;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon only closes the screen; switch changes are already saved on each
            // click.
            case R.id.iv_back:
                // 返回
                finish();
                break;
            // Each switch case follows the same order: flip the field, then save and redraw
            // through saveToggle with that switch's key and icon.
            case R.id.iv_debug_video_resolution:
                videoResolutionOn = !videoResolutionOn;
                saveToggle(videoResolutionOn, "debug_videoResolution", videoResolutionIcon);
                break;
            // The view id and icon name say ftp, while the stored key is debug_fps.
            case R.id.iv_debug_ftp:
                fpsOn = !fpsOn;
                saveToggle(fpsOn, "debug_fps", ftpIcon);
                break;
            case R.id.iv_debug_uploss:
                upLossOn = !upLossOn;
                saveToggle(upLossOn, "debug_upLoss", upLossIcon);
                break;
            case R.id.iv_debug_downloss:
                downLossOn = !downLossOn;
                saveToggle(downLossOn, "debug_downLoss", downLossIcon);
                break;
            case R.id.iv_debug_rtt:
                rttOn = !rttOn;
                saveToggle(rttOn, "debug_rtt", rttIcon);
                break;
            case R.id.iv_debug_video_bitrate:
                videoBitrateOn = !videoBitrateOn;
                saveToggle(videoBitrateOn, "debug_videoBitrate", videoBitrateIcon);
                break;
            case R.id.iv_debug_audio_bitrate:
                audioBitrateOn = !audioBitrateOn;
                saveToggle(audioBitrateOn, "debug_audioBitrate", audioBitrateIcon);
                break;
            case R.id.iv_debug_audio_sample_rate:
                audioSampleRateOn = !audioSampleRateOn;
                saveToggle(audioSampleRateOn, "debug_audioSampleRate", audioSampleRateIcon);
                break;
            case R.id.iv_debug_stream_type:
                streamTypeOn = !streamTypeOn;
                saveToggle(streamTypeOn, "debug_streamType", streamTypeIcon);
                break;
            case R.id.iv_debug_delay:
                jitterBufferDelayOn = !jitterBufferDelayOn;
                saveToggle(jitterBufferDelayOn, "debug_jitterBufferDelay", jitterDelayIcon);
                break;
            case R.id.iv_debug_cpu:
                cpuOn = !cpuOn;
                saveToggle(cpuOn, "debug_cpu", cpuIcon);
                break;
            case R.id.iv_debug_received_bytes:
                receivedBytesOn = !receivedBytesOn;
                saveToggle(receivedBytesOn, "debug_receivedBytes", receivedBytesIcon);
                break;
            case R.id.iv_debug_sent_bytes:
                sentBytesOn = !sentBytesOn;
                saveToggle(sentBytesOn, "debug_sentBytes", sentBytesIcon);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_debug_config);

        // Every icon uses this activity as its listener, so onClick tells them apart by view id.
        backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);

        videoResolutionIcon = findViewById(R.id.iv_debug_video_resolution);
        videoResolutionIcon.setOnClickListener(this);
        ftpIcon = findViewById(R.id.iv_debug_ftp);
        ftpIcon.setOnClickListener(this);
        upLossIcon = findViewById(R.id.iv_debug_uploss);
        upLossIcon.setOnClickListener(this);
        downLossIcon = findViewById(R.id.iv_debug_downloss);
        downLossIcon.setOnClickListener(this);
        rttIcon = findViewById(R.id.iv_debug_rtt);
        rttIcon.setOnClickListener(this);
        videoBitrateIcon = findViewById(R.id.iv_debug_video_bitrate);
        videoBitrateIcon.setOnClickListener(this);
        audioBitrateIcon = findViewById(R.id.iv_debug_audio_bitrate);
        audioBitrateIcon.setOnClickListener(this);
        audioSampleRateIcon = findViewById(R.id.iv_debug_audio_sample_rate);
        audioSampleRateIcon.setOnClickListener(this);
        streamTypeIcon = findViewById(R.id.iv_debug_stream_type);
        streamTypeIcon.setOnClickListener(this);
        jitterDelayIcon = findViewById(R.id.iv_debug_delay);
        jitterDelayIcon.setOnClickListener(this);
        cpuIcon = findViewById(R.id.iv_debug_cpu);
        cpuIcon.setOnClickListener(this);
        receivedBytesIcon = findViewById(R.id.iv_debug_received_bytes);
        receivedBytesIcon.setOnClickListener(this);
        sentBytesIcon = findViewById(R.id.iv_debug_sent_bytes);
        sentBytesIcon.setOnClickListener(this);

        // Same preferences file that MainActivity seeds and LoginActivity reads.
        SharedPreferences sp = getSharedPreferences("brtc_config", MODE_PRIVATE);
        editor = sp.edit();

        // Fallbacks equal the defaults MainActivity writes on first launch. Video resolution, fps,
        // both loss values, rtt, video bitrate and both byte counters are on. Audio bitrate,
        // sample rate, stream type, jitter delay and cpu are off.
        videoResolutionOn = sp.getBoolean("debug_videoResolution", true);
        fpsOn = sp.getBoolean("debug_fps", true);
        upLossOn = sp.getBoolean("debug_upLoss", true);
        downLossOn = sp.getBoolean("debug_downLoss", true);
        rttOn = sp.getBoolean("debug_rtt", true);
        videoBitrateOn = sp.getBoolean("debug_videoBitrate", true);
        audioBitrateOn = sp.getBoolean("debug_audioBitrate", false);
        audioSampleRateOn = sp.getBoolean("debug_audioSampleRate", false);
        streamTypeOn = sp.getBoolean("debug_streamType", false);
        jitterBufferDelayOn = sp.getBoolean("debug_jitterBufferDelay", false);
        cpuOn = sp.getBoolean("debug_cpu", false);
        receivedBytesOn = sp.getBoolean("debug_receivedBytes", true);
        sentBytesOn = sp.getBoolean("debug_sentBytes", true);

        // Icons reflect the loaded values before any click, so the first tap flips from the state
        // shown.
        videoResolutionIcon.setImageResource(videoResolutionOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        ftpIcon.setImageResource(fpsOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        upLossIcon.setImageResource(upLossOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        downLossIcon.setImageResource(downLossOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        rttIcon.setImageResource(rttOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        videoBitrateIcon.setImageResource(videoBitrateOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        audioBitrateIcon.setImageResource(audioBitrateOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        audioSampleRateIcon.setImageResource(audioSampleRateOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        streamTypeIcon.setImageResource(streamTypeOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        jitterDelayIcon.setImageResource(jitterBufferDelayOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        cpuIcon.setImageResource(cpuOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        receivedBytesIcon.setImageResource(receivedBytesOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        sentBytesIcon.setImageResource(sentBytesOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
    }

    /**
     * commit writes synchronously on the calling thread and its boolean result is ignored; the
     * icon is redrawn afterwards from the same isOn value.
     */
    public final void saveToggle(boolean isOn, String key, ImageView icon) {
        editor.putBoolean(key, isOn);
        editor.commit();
        icon.setImageResource(isOn ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
    }
}
