/*
 * Drives the main settings screen. It has the same switches as SetInRoomActivity plus one for
 * publish dual stream, and every switch is backed by the shared "brtc_config" preferences file. It
 * also has pickers for frame rate and resolution, a bitrate field with its own button, a link to
 * the debug config screen, and a logout action. onCreate binds the views, loads every stored value
 * with a default and shows it. onClick toggles and commits the switch values, builds the picker
 * dialogs with FpsDialogListener and ResolutionDialogListener, and sends the logout request. The
 * activity passes itself to those listeners, to BitRateClickListener and to LogoutCallback, and
 * its fields are public.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.call.ui.handlers.BitRateClickListener;
import app.call.ui.handlers.FpsDialogListener;
import app.call.ui.handlers.LogoutCallback;
import app.call.ui.handlers.ResolutionDialogListener;
import app.http.AppConfig;
import app.http.HttpRequest;

import org.jaltavia.brtc_android_demo.test.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView backView;
    public ImageView audioSwitch;
    public ImageView videoSwitch;
    public ImageView mirrorSwitch;
    public ImageView publishStreamSwitch;
    public ImageView receiveStreamSwitch;
    public ImageView debugSwitch;
    public RelativeLayout debugConfigLayout;
    public RelativeLayout resolutionLayout;
    public RelativeLayout fpsLayout;
    public TextView fpsText;
    public TextView resolutionText;
    public EditText bitRateEdit;
    public Button bitRateButton;
    public TextView logoutText;
    public AlertDialog resolutionDialog;
    public AlertDialog fpsDialog;

    /**
     * The six flags each mirror one preference key and are rewritten to storage on every toggle.
     * The four ints are loaded once in onCreate for display.
     */
    public boolean publishAudio;
    public boolean publishVideo;
    public boolean localMirror;
    public boolean publishDualStream;
    public boolean receiveDualStream;
    public boolean isDebug;
    public int fps;
    public int resolutionWidth;
    public int resolutionHeight;
    public int bitRate;

    /**
     * One editor per activity instance serves every toggle below; each put is followed by a
     * synchronous commit.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onClick(View v) {
        // Ids with no matching case do nothing; only views registered in onCreate reach this
        // method.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_is_audio:
                // Flip the field, persist it, then repaint, so the stored value and the icon
                // always agree after a tap.
                publishAudio = !publishAudio;
                prefsEditor.putBoolean("publish_audio", publishAudio);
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
            case R.id.iv_is_publish_2stream:
                // This toggle exists only on this screen; it writes the "publish_dual_stream" key,
                // which SetInRoomActivity never touches.
                publishDualStream = !publishDualStream;
                prefsEditor.putBoolean("publish_dual_stream", publishDualStream);
                prefsEditor.commit();
                publishStreamSwitch.setImageResource(publishDualStream ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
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
                // Starts the debug config screen from the application context.
                startActivity(new Intent(this.getApplicationContext(),
                        SetDebugConfigActivity.class));
                break;
            case R.id.rl_fps:
                // Only 15 and 20 are offered. The stored default of 30 from onCreate is not in
                // this list, so the screen shows 30 until a choice is made.
                final String[] fpsItems = new String[]{"15", "20"};
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("帧率");
                // The listener gets both this activity and the same array the dialog lists, so a
                // tap position can be matched to its label.
                builder1.setItems(fpsItems, new FpsDialogListener(this, fpsItems));
                // A new dialog is built on every tap and replaces the reference held in fpsDialog.
                fpsDialog = builder1.create();
                fpsDialog.show();
                break;
            case R.id.rl_resolution:
                // Labels use the same "width*height" form as resolutionText in onCreate. The
                // default 640 by 360 appears here as "640*360".
                final String[] resolutionItems = new String[]{"160*120",
                        "320*180",
                        "320*240",
                        "640*360",
                        "640*480",
                        "1280*720"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("分辨率");
                // As with the fps dialog, the listener gets the item array together with this
                // activity.
                builder.setItems(resolutionItems, new ResolutionDialogListener(this, resolutionItems));
                resolutionDialog = builder.create();
                resolutionDialog.show();
                break;

            case R.id.tv_logout:
                // The base URL comes from the stored "finalUrl" key, or from AppConfig's "appUrl"
                // when that key is missing. Java evaluates the fallback argument even when
                // "finalUrl" is present. The request has a null body, uses LogoutCallback for the
                // response and gets a timeout argument of 3000.
                HttpRequest request = new HttpRequest(HttpRequest.Method.POST,
                        prefs.getString("finalUrl", AppConfig.getString(this, "appUrl")) + "/api/auth/service/logout",
                        null, new LogoutCallback(this), 3000);
                request.contentType = "application/json";
                // The bearer token is read from the "Utoken" preference at click time, so a token
                // stored after this screen opened is still used.
                request.authorization = "Bearer " + prefs.getString("Utoken", "");
                request.send();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag is available only from API 23 (M), so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_setting);

        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        audioSwitch = findViewById(R.id.iv_is_audio);
        audioSwitch.setOnClickListener(this);
        videoSwitch = findViewById(R.id.iv_is_video);
        videoSwitch.setOnClickListener(this);
        mirrorSwitch = findViewById(R.id.iv_is_mirror);
        mirrorSwitch.setOnClickListener(this);
        publishStreamSwitch = findViewById(R.id.iv_is_publish_2stream);
        publishStreamSwitch.setOnClickListener(this);
        receiveStreamSwitch = findViewById(R.id.iv_is_receive_2stream);
        receiveStreamSwitch.setOnClickListener(this);
        debugSwitch = findViewById(R.id.iv_is_debug);
        debugSwitch.setOnClickListener(this);
        debugConfigLayout = findViewById(R.id.iv_set_debug);
        debugConfigLayout.setOnClickListener(this);
        resolutionLayout = findViewById(R.id.rl_resolution);
        resolutionLayout.setOnClickListener(this);
        fpsLayout = findViewById(R.id.rl_fps);
        fpsLayout.setOnClickListener(this);
        // fpsText, resolutionText and bitRateEdit are display fields with no click listener; they
        // are filled in at the end of onCreate.
        fpsText = findViewById(R.id.tv_fps);
        resolutionText = findViewById(R.id.tv_resolution);
        bitRateEdit = findViewById(R.id.et_bitrate);
        bitRateButton = findViewById(R.id.btn_bit_rate);
        logoutText = findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);

        // Preferences are read after every view is bound, because the code below writes the loaded
        // values into those views.
        prefs = getSharedPreferences("brtc_config", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Defaults for missing keys: audio and video on, the other switches off, 30 fps, 640 by
        // 360, and bitrate 600.
        publishAudio = prefs.getBoolean("publish_audio", true);
        publishVideo = prefs.getBoolean("publish_video", true);
        localMirror = prefs.getBoolean("local_mirror", false);
        publishDualStream = prefs.getBoolean("publish_dual_stream", false);
        receiveDualStream = prefs.getBoolean("receive_dual_stream", false);
        isDebug = prefs.getBoolean("is_debug", false);
        fps = prefs.getInt("fps", 30);
        resolutionWidth = prefs.getInt("resolution_width", 640);
        resolutionHeight = prefs.getInt("resolution_height", 360);
        bitRate = prefs.getInt("bit_rate", 600);

        audioSwitch.setImageResource(publishAudio ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        videoSwitch.setImageResource(publishVideo ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        mirrorSwitch.setImageResource(localMirror ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        publishStreamSwitch.setImageResource(publishDualStream ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        receiveStreamSwitch.setImageResource(receiveDualStream ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        debugSwitch.setImageResource(isDebug ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);

        // Concatenating with an empty string turns the int into text; setText with a bare int
        // would be treated as a string resource id.
        fpsText.setText(fps + "");
        // Example: width 1280 and height 720 show as "1280*720", matching the dialog's labels.
        resolutionText.setText(resolutionWidth + "*" + resolutionHeight);
        bitRateEdit.setText(String.valueOf(bitRate));
        // The bitrate button gets a listener holding this activity; it is registered last, after
        // the field already shows the stored value.
        bitRateButton.setOnClickListener(new BitRateClickListener(SettingActivity.this));
    }
}
