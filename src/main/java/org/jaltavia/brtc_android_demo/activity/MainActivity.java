/*
 * Home screen. Three image buttons open the join, start and settings screens. On the first launch
 * only, onCreate seeds the shared brtc_config preferences with default call and debug-overlay
 * settings. onResume sends the user back to LoginActivity whenever no Ulogin value is stored,
 * which mirrors the check LoginActivity makes before forwarding here. In test app mode, a long
 * press on the calling-mode text goes to a listener that receives the same preferences editor.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.call.ui.handlers.EnvSwitchLongClickListener;
import app.http.AppConfig;

import org.jaltavia.brtc_android_demo.test.R;

/**
 * 主页面
 */
public class MainActivity extends AppCompatActivity{

    public TextView callingModeText;
    public AlertDialog dialog;

    // 点击事件
    public void click(View v){
        // Each launch pushes a new activity on top of this one; other view ids are ignored.
        switch (v.getId()){
            case R.id.iv_join:
                //加入房间
                Intent joinCallActivityIntent = new Intent(getApplicationContext(), JoinCallActivity.class);
                startActivity(joinCallActivityIntent);
                break;
            case R.id.iv_start:
                //创建房间
                Intent startCallActivityIntent = new Intent(getApplicationContext(), StartCallActivity.class);
                startActivity(startCallActivityIntent);
                break;
            case R.id.iv_config:
                //设置
                Intent setupActivityIntent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(setupActivityIntent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_main);

        callingModeText = findViewById(R.id.tv_calling_mode);

        callingModeText.setText(getString(R.string.main_NvM));

        SharedPreferences sp = getSharedPreferences("brtc_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // is_init marks that the defaults were written, so later launches keep whatever the
        // settings screens saved. The debug_* values match the fallbacks SetDebugConfigActivity
        // passes to getBoolean, so its switches show the same state whether or not this block ran.
        if (!sp.getBoolean("is_init", false)) {
            editor.putBoolean("is_init", true);
            editor.putBoolean("publish_audio", true);
            editor.putBoolean("publish_video", true);
            editor.putBoolean("local_mirror", true);
            editor.putBoolean("publish_dual_stream", false);
            editor.putBoolean("receive_dual_stream", false);
            editor.putBoolean("is_debug", false);

            // Default video profile: 640×360 at 15 fps, with bit_rate 700.
            editor.putInt("resolution_width", 640);
            editor.putInt("resolution_height", 360);
            editor.putInt("fps", 15);
            editor.putInt("bit_rate", 700);

            editor.putBoolean("debug_videoResolution", true);
            editor.putBoolean("debug_fps", true);
            editor.putBoolean("debug_upLoss", true);
            editor.putBoolean("debug_downLoss", true);
            editor.putBoolean("debug_rtt", true);
            editor.putBoolean("debug_videoBitrate", true);
            editor.putBoolean("debug_audioBitrate", false);
            editor.putBoolean("debug_audioSampleRate", false);
            editor.putBoolean("debug_streamType", false);
            editor.putBoolean("debug_jitterBufferDelay", false);
            editor.putBoolean("debug_cpu", false);
            editor.putBoolean("debug_receivedBytes", true);
            editor.putBoolean("debug_sentBytes", true);
        }
        // apply writes asynchronously; it runs even when nothing was put, and then changes
        // nothing.
        editor.apply();

        // appMode is read from AppConfig, and only the value "test" enables the long-press
        // listener.
        if(AppConfig.getString(this, "appMode").equals("test")){
            // This is the same view as callingModeText.
            TextView envSwitchTextView = findViewById(R.id.tv_calling_mode);

            envSwitchTextView.setOnLongClickListener(new EnvSwitchLongClickListener(this, editor));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only on creation, so coming back here with Ulogin cleared
        // sends the user to login and closes this screen.
        String status = getSharedPreferences("brtc_config", MODE_PRIVATE).getString("Ulogin", "");
        if ("".equals(status)) {
            Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
