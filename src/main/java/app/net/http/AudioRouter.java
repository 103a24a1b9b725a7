/*
 * Switches an AudioManager between loudspeaker output and earpiece output, setting the matching
 * audio mode and stream volume for each route.
 */
package app.net.http;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioRouter {
    public AudioManager audioManager;

    public AudioRouter(Context context){
        audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * Speaker mode uses the normal mode and rewrites the music volume with its current value;
     * earpiece mode picks the communication mode on Android 5.0 and later, the in-call mode before
     * that, and raises voice-call volume to its maximum.
     */
    public void routeAudio(boolean speaker){
        if (speaker){
            audioManager.setSpeakerphoneOn(true);// 设置播放经过手机扬声器
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
        }else{
            audioManager.setSpeakerphoneOn(false);// 设置播放经过听筒
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // for Android 5.0+
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0); // 设置为最大音量
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }
}
