/*
 * Keeps the speaker volume label and the RTC engine's playout volume in step with a SeekBar on
 * each progress change; starting and stopping a touch have no effect.
 */
package app.call.ui.handlers;

import android.widget.SeekBar;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public class AudioPlayoutVolumeListener implements SeekBar.OnSeekBarChangeListener
{
    public final CallingNvMActivity activity;

    public AudioPlayoutVolumeListener(CallingNvMActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The value is read back from seekBar.getProgress(), and fromUser is ignored, so a
        // programmatic setProgress also reaches the engine.
        activity.speakerVolumeText.setText(String.valueOf(seekBar.getProgress()));
        activity.rtcEngine.setAudioPlayoutVolume(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
