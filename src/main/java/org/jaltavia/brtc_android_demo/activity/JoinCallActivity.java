/*
 * Collects a room id, a user id and, in test mode, an app id, then validates them and launches
 * CallingNvMActivity with them as intent extras. Clear buttons and the join button are wired
 * through InputUtils. The room id must be at least three characters long and the user id must
 * parse as a positive integer.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.http.AppConfig;

import common.ui.input.InputUtils;

import org.jaltavia.brtc_android_demo.test.R;

public class JoinCallActivity extends AppCompatActivity {

    public EditText roomIdInput;
    public EditText userIdInput;
    public EditText appIdInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons need API 23 (M) or later, so older versions skip the flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_join_call);
        roomIdInput = findViewById(R.id.et_roomid);
        userIdInput = findViewById(R.id.et_userid);
        appIdInput = findViewById(R.id.appIdEt);
        View roomIdClearButton = findViewById(R.id.iv_delete_roomid);
        View userIdClearButton = findViewById(R.id.iv_delete_userid);
        View appIdClearButton = findViewById(R.id.iv_delete_appId);
        View btnJoinVideo = findViewById(R.id.btn_join_call);
        InputUtils.bindClearButton(roomIdInput, roomIdClearButton);
        InputUtils.bindClearButton(userIdInput, userIdClearButton);
        InputUtils.bindClearButton(appIdInput, appIdClearButton);
        InputUtils.bindJoinButton(roomIdInput, userIdInput, btnJoinVideo, getApplicationContext());
        String appMode = AppConfig.getString(this,"appMode");
        // Outside test mode the app id row is hidden, but its text, possibly empty, is still sent
        // as appID.
        if(!appMode.equals("test")){
            View appIdRl = findViewById(R.id.appIdRl);
            appIdRl.setVisibility(View.GONE);
        }
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_join_call:
                String roomId = roomIdInput.getText().toString();
                String userName = userIdInput.getText().toString();

                // Length check only: "ab" fails, "abc" passes, and letters are accepted.
                if(roomId.length() < 3) {
                    Toast.makeText(this,"房间号至少大于3位数", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(userName)){
                    Toast.makeText(this,"用户ID不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The user id must parse as an int of at least 1; non-numeric or overlong input
                // gets the same message.
                int userId;
                try {
                    userId = Integer.parseInt(userName);
                } catch (NumberFormatException e) {
                    userId = 0;
                }
                // "0", "-5" and "abc" (parsed as 0) are rejected; "12" passes.
                if(userId < 1) {
                    Toast.makeText(this,"用户ID必须大于1", Toast.LENGTH_SHORT).show();
                    return;
                }
                userIdInput.setText(userName);
                Intent intent = new Intent(this, CallingNvMActivity.class);
                intent.putExtra("roomId", roomId);
                // Parsing again here cannot fail, because the value has already passed the checks
                // above.
                intent.putExtra("username" , Integer.parseInt(userName));
                intent.putExtra("is_create", false);
                intent.putExtra("appID", this.appIdInput.getText().toString());
                startActivity(intent);
                break;
        }
    }

}
