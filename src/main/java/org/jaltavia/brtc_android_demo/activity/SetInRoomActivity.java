/*
 * Shows an in-room settings screen with five on/off switches: publish audio, publish video, local
 * mirror, receive dual stream and debug. Each switch is backed by a boolean field and a key in the
 * "brtc_config" preferences file, which SettingActivity also uses. onCreate binds the views, loads
 * the stored values (or defaults) and paints each switch icon. onClick flips a field, writes it
 * back and repaints that icon, or opens SetDebugConfigActivity.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.jaltavia.brtc_android_demo.test.R;

public class SetInRoomActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView backView;
    public ImageView audioSwitch;
    public ImageView videoSwitch;
    public ImageView mirrorSwitch;
    public ImageView receiveStreamSwitch;
    public ImageView debugSwitch;
    public RelativeLayout debugConfigLayout;

    /**
     * After onCreate, each of these flags equals the value stored under its key, because every
     * toggle in onClick writes the new value straight back.
     */
    public boolean publishAudio;
    public boolean publishVideo;
    public boolean localMirror;
    public boolean receiveDualStream;
    public boolean isDebug;

    /**
     * One editor is created per activity instance and reused for every write, so each put is
     * followed by its own commit.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onClick(View v) {
        // Views whose id matches no case are ignored; only views registered in onCreate call this
        // listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_is_audio:
                // The field is flipped first so the same new value goes to storage and to the
                // icon. Example: stored true becomes false, "publish_audio" is written as false,
                // and the icon switches to ic_switch_off.
                publishAudio = !publishAudio;
                prefsEditor.putBoolean("publish_audio", publishAudio);
                // commit writes synchronously, so the new value is already on disk when another
                // screen next reads "brtc_config"; its boolean result is ignored here.
                prefsEditor.commit();
                audioSwitch.setImageResource(publishAudio ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                break;
            case R.id.iv_is_video:
                publishVideo = !publishVideo;
                prefsEditor.putBoolean("publish_video", publishVideo);
                prefsEditor.commit();
                videoSwitch.setImageResource(publishVideo ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                break;
            case R.id.iv_is_mirror:
                localMirror = !localMirror;
                prefsEditor.putBoolean("local_mirror", localMirror);
                prefsEditor.commit();
                mirrorSwitch.setImageResource(localMirror ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                break;
            case R.id.iv_is_receive_2stream:
                receiveDualStream = !receiveDualStream;
                prefsEditor.putBoolean("receive_dual_stream", receiveDualStream);
                prefsEditor.commit();
                receiveStreamSwitch.setImageResource(receiveDualStream ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                break;
            case R.id.iv_is_debug:
                isDebug = !isDebug;
                prefsEditor.putBoolean("is_debug", isDebug);
                prefsEditor.commit();
                debugSwitch.setImageResource(isDebug ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                break;
            case R.id.iv_set_debug:
                // The debug screen is started from the application context rather than from this
                // activity.
                startActivity(new Intent(this.getApplicationContext(),
                        SetDebugConfigActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices skip it
        // and keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_setting_room);

        // Each switch registers this activity as its listener, so onClick routes all taps by view
        // id.
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        audioSwitch = findViewById(R.id.iv_is_audio);
        audioSwitch.setOnClickListener(this);
        videoSwitch = findViewById(R.id.iv_is_video);
        videoSwitch.setOnClickListener(this);
        mirrorSwitch = findViewById(R.id.iv_is_mirror);
        mirrorSwitch.setOnClickListener(this);
        receiveStreamSwitch = findViewById(R.id.iv_is_receive_2stream);
        receiveStreamSwitch.setOnClickListener(this);
        debugSwitch = findViewById(R.id.iv_is_debug);
        debugSwitch.setOnClickListener(this);
        debugConfigLayout = findViewById(R.id.iv_set_debug);
        debugConfigLayout.setOnClickListener(this);

        // Preferences are read only after the views are bound, because the icons below need both.
        prefs = getSharedPreferences("brtc_config", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // When a key is missing, as on first run, audio and video default to on and the other
        // three default to off.
        publishAudio = prefs.getBoolean("publish_audio", true);
        publishVideo = prefs.getBoolean("publish_video", true);
        localMirror = prefs.getBoolean("local_mirror", false);
        receiveDualStream = prefs.getBoolean("receive_dual_stream", false);
        isDebug = prefs.getBoolean("is_debug", false);

        // The icons are painted from the loaded values so the screen opens showing the stored
        // state, not the layout's default images.
        audioSwitch.setImageResource(publishAudio ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        videoSwitch.setImageResource(publishVideo ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        mirrorSwitch.setImageResource(localMirror ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        receiveStreamSwitch.setImageResource(receiveDualStream ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        debugSwitch.setImageResource(isDebug ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
    }
}
