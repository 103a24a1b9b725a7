/*
 * Mirrors a SeekBar's position into the activity's microphone volume label and into the RTC
 * engine's capture volume on each progress change; the touch-tracking callbacks do nothing.
 */
package app.call.ui.handlers;

import android.widget.SeekBar;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

public class AudioCaptureVolumeListener implements SeekBar.OnSeekBarChangeListener
{
    public final CallingNvMActivity activity;

    public AudioCaptureVolumeListener(CallingNvMActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser is not checked, so progress set from code updates the label and engine just
        // like a drag does.
        activity.micVolumeText.setText(String.valueOf(seekBar.getProgress()));
        activity.rtcEngine.setAudioCaptureVolume(seekBar.getProgress());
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
