/*
 * Declares the mute, volume, release and native-pointer operations that an audio device module
 * implementation must provide.
 */
package org.dalsano.webrtc.audio;

public interface AudioDeviceModule {
    public void setMicrophoneMute(boolean mute);

    public void setSpeakerMute(boolean mute);

    public long getNativeAudioDeviceModulePointer();

    public void release();

    public void setMicrophoneVolume(int volume);

    public int getMicrophoneVolume();
}
