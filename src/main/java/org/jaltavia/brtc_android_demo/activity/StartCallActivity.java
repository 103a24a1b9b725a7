/*
 * Collects a room id, a user id and an app id, then validates them and starts CallingNvMActivity
 * with those values and three test flags as extras. onCreate binds the inputs and the clear and
 * join helpers from InputUtils. It shows the test options only when both the bundled and the
 * stored "appMode" equal "test"; then listener objects built with this activity are attached to
 * the token check box and both radio groups. click handles the call and back buttons by view id.
 * onResume adds nothing beyond the superclass.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.call.ui.handlers.SdkModeRadioListener;
import app.call.ui.handlers.SmoothRadioListener;
import app.call.ui.handlers.TokenModeCheckListener;
import app.http.AppConfig;

import common.ui.input.InputUtils;

import org.jaltavia.brtc_android_demo.test.R;

public class StartCallActivity extends AppCompatActivity {

    public EditText roomIdEdit;
    public EditText userIdEdit;
    public EditText appIdEdit;
    public LinearLayout testModeLayout;
    public RadioGroup radioGroup;
    public CheckBox tokenCheckBox;
    public RadioGroup noNetRadioGroup;
    public RadioButton smoothRadio;

    /**
     * These flags are boxed Booleans, so putExtra resolves to the Serializable overload when they
     * are added to the intent.
     */
    public Boolean testSdkMode = true;
    public Boolean testTokenMode = false;
    public Boolean testVideo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_start_call);

        roomIdEdit = findViewById(R.id.et_roomid);
        userIdEdit = findViewById(R.id.et_userid);
        appIdEdit = findViewById(R.id.et_appid);

        testModeLayout = findViewById(R.id.ll_test_mode);
        radioGroup = findViewById(R.id.radio);
        tokenCheckBox = findViewById(R.id.cb_token);
        noNetRadioGroup = findViewById(R.id.no_net_select);
        smoothRadio = findViewById(R.id.rb_smooth);
        // The smooth option always starts unchecked, whatever the layout declares.
        smoothRadio.setChecked(false);

        View roomIdClear = findViewById(R.id.iv_delete_roomid);
        View userIdClear = findViewById(R.id.iv_delete_userid);
        View callButton = findViewById(R.id.btn_start_call);
        // The first two calls tie each input to its clear icon. The third ties both inputs to the
        // call button, given the application context.
        InputUtils.bindClearButton(roomIdEdit, roomIdClear); // 绑定房间号
        InputUtils.bindClearButton(userIdEdit, userIdClear); // 绑定用户ID
        InputUtils.bindJoinButton(roomIdEdit, userIdEdit, callButton, getApplicationContext()); // 绑定拨打状态

        // 读取本地缓存获取的模式
        SharedPreferences prefs = getSharedPreferences("brtc_config", MODE_PRIVATE);
        // A missing "appMode" key counts as "test", so the bundled config alone decides until a
        // different mode is stored.
        String localMode = prefs.getString("appMode", "test");
        // Both checks must pass. If either mode differs, the test layout keeps its layout
        // visibility and no test listeners are attached.
        if ((AppConfig.getString(this, "appMode").equals("test")) && (localMode.equals("test"))) {
            testModeLayout.setVisibility(View.VISIBLE);
            tokenCheckBox.setOnCheckedChangeListener(new TokenModeCheckListener(this));
            radioGroup.setOnCheckedChangeListener(new SdkModeRadioListener(this));
            noNetRadioGroup.setOnCheckedChangeListener((new SmoothRadioListener(this)));
        }
    }

    /**
     * Dispatches on view id; ids other than the call and back buttons do nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_start_call:
                String roomId = roomIdEdit.getText().toString();
                String userId = userIdEdit.getText().toString();
                String appId = appIdEdit.getText().toString();
                // Non-numeric or overlong user ids count as 0, so they get the "at least 1" message.
                int parsedId;
                try {
                    parsedId = Integer.parseInt(userId);
                } catch (NumberFormatException e) {
                    parsedId = 0;
                }

                // Checks run in order: room length, then empty user id, then the parsed value.
                // Example: room "12" fails first. User "" is caught by the empty check even though
                // it also parses to 0. User "-5" and user "2147483648" (which overflows and falls
                // back to 0) both get the below-1 message.
                if (roomId.length() < 3) {
                    //toast roomId must more then 2 numbers
                    Toast toast = Toast.makeText(StartCallActivity.this, "房间号至少大于3位数", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (TextUtils.isEmpty(userId)) {
                    Toast toast = Toast.makeText(StartCallActivity.this, "用户ID不能为空", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (parsedId < 1) {
                    Toast toast = Toast.makeText(StartCallActivity.this, "用户ID必须大于1", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Rewrites the field in canonical form: "007" becomes "7" and "+7" becomes
                    // "7", because parseInt accepts leading zeros and a plus sign.
                    userIdEdit.setText(Integer.parseInt(userId) + "");
                    int username = Integer.parseInt(userId);
                    // The room id goes as a string, the user id as an int under "username", and
                    // "is_create" is always true from this screen.
                    Intent intent = new Intent(StartCallActivity.this, CallingNvMActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("username", username);
                    intent.putExtra("is_create", true);
                    intent.putExtra("appID", appId);
                    intent.putExtra("testSdkMode", testSdkMode);
                    intent.putExtra("testTokenMode", testTokenMode);
                    intent.putExtra("testVideo", testVideo);
                    startActivity(intent);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Only defers to the superclass; no state is refreshed on resume.
        super.onResume();
    }
}
