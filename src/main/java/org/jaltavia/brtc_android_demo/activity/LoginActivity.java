/*
 * Handles phone-number login. On start it asks for any manifest permissions that are still denied.
 * It then either forwards straight to MainActivity, when the brtc_config preferences hold a
 * non-empty Ulogin value, or wires up the login form. Text watchers enable the verification and
 * login buttons, the protocol line gets two clickable spans, and a CaptchaView gets its back,
 * picture and input listeners. Login, SMS and captcha requests all go through postRequest, which
 * posts JSON to the configured base URL and hands one flagged string to the handler passed in. The
 * view fields and prefs are set only on the form branch of onCreate, so the request methods depend
 * on that branch having run.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.call.ui.handlers.CaptchaBackClickListener;
import app.call.ui.handlers.CaptchaChecker;
import app.call.ui.handlers.CaptchaImageCallback;
import app.call.ui.handlers.CaptchaPicClickListener;
import app.call.ui.handlers.LoginResultHandler;
import app.call.ui.handlers.PrivacyPolicySpan;
import app.call.ui.handlers.SmsCodeCallback;
import app.call.ui.handlers.UserProtocolSpan;
import app.http.AppConfig;
import app.call.ui.http.CaptchaView;
import app.http.HttpRequest;
import app.call.ui.http.PasswordTextWatcher;
import app.call.ui.http.PhoneTextWatcher;

import common.ui.input.InputUtils;

import java.util.ArrayList;
import java.util.List;

import org.jaltavia.brtc_android_demo.test.R;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Views looked up in onCreate; they stay null on the branch that forwards a stored login to
     * MainActivity.
     */
    public EditText phoneInput;
    public EditText passwordInput;
    /**
     * Last values read from the inputs; every request method refreshes phone before it builds its
     * body.
     */
    public String phone;
    public String smsCode;
    public TextView verifyButton;
    public TextView countdownText;
    public TextView protocolText;
    public Button loginButton;
    public LinearLayout picLayout;
    public CaptchaView captchaView;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Same brtc_config file read at the top of onCreate; postRequest reads finalUrl from it, so it
     * must be assigned before any request is sent.
     */
    public SharedPreferences prefs;

    public CountDownTimer countDownTimer;
    /**
     * Guard for requestSmsCode: while it is true, further SMS requests return without sending.
     */
    public boolean smsSending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_login);

        // 读取清单中声明的全部权限
        String[] requestedPermissions;
        // Builds the list of every permission the manifest requests; a failed package lookup is
        // logged and leaves the list empty.
        synchronized (InputUtils.class) {
            PackageInfo packageInfo = null;
            ArrayList<String> permissionList = new ArrayList<>(1);
            try {
                Log.d("PermissionUtils", getPackageName());
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("PermissionUtils", "A problem occurred when retrieving permissions", e);
            }
            if (packageInfo != null) {
                String[] declaredPermissions = packageInfo.requestedPermissions;
                if (declaredPermissions != null) {
                    for (String permission : declaredPermissions) {
                        permissionList.add(permission);
                    }
                }
            }
            requestedPermissions = permissionList.toArray(new String[permissionList.size()]);
        }
        // Only permissions that are currently denied are requested; below API 23 the check is
        // skipped, the list stays empty and no dialog is shown.
        if (requestedPermissions.length != 0) {
            List<String> permissionRequestList = new ArrayList<>();
            for (String permission : requestedPermissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    permissionRequestList.add(permission);
                }
            }
            if (permissionRequestList.size() != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(permissionRequestList.toArray(new String[0]), 0x293);
                }
            }
        }

        // A non-empty Ulogin value means a stored login, so the user goes straight to MainActivity
        // and this activity finishes without setting up any views or prefs.
        SharedPreferences sp = getSharedPreferences("brtc_config", MODE_PRIVATE);
        if (!sp.getString("Ulogin","").equals("")) {
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            phoneInput = findViewById(R.id.et_tel);
            passwordInput = findViewById(R.id.et_pswd);
            verifyButton = findViewById(R.id.tv_get_verification);
            countdownText = findViewById(R.id.tv_60s_time);
            protocolText = findViewById(R.id.tv_protocol);
            loginButton = findViewById(R.id.btn_login);
            picLayout = findViewById(R.id.ll_pic);

            // The captcha view is created here but not added to the layout; each listener is given
            // this activity to act on.
            captchaView = new CaptchaView(this);
            captchaView.getBackIcon().setOnClickListener(new CaptchaBackClickListener(this));
            captchaView.getPictureView().setOnClickListener(new CaptchaPicClickListener(this));
            captchaView.setInputCompleteListener(new CaptchaChecker(this));

            inputListener(phoneInput, passwordInput, verifyButton, loginButton);


            SpannableString spannableString = new SpannableString("登录即同意《用户服务协议》《用户隐私协议》");

            Intent intent = new Intent(this, ProtocolActivity.class);
            // 两个协议分别可点击
            UserProtocolSpan userSpan = new UserProtocolSpan(this, intent);
            PrivacyPolicySpan policySpan = new PrivacyPolicySpan(this, intent);

            // Indices count characters of the text above: 0–4 are the leading words, [5,13) is
            // 《用户服务协议》 and [13,21) is 《用户隐私协议》, ending at the text length of 21. Both spans are
            // given the same intent object.
            spannableString.setSpan(userSpan, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(policySpan, 13, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            protocolText.setText(spannableString);

            // 设置可点击
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());

            prefs = getSharedPreferences("brtc_config", MODE_PRIVATE);
        }
    }

    /**
     * Drawables are loaded once and shared by both watchers. The phone watcher receives both
     * verification-text drawables plus the password field and the login button. The password
     * watcher receives only the login-button pair.
     */
    private void inputListener(EditText phoneText, EditText passwordText, TextView verifyText, Button loginButton) {
        Drawable clickable = getResources().getDrawable(R.drawable.layer_button_clickable);
        Drawable unClickable = getResources().getDrawable(R.drawable.layer_button_un_clickable);

        Drawable verifyChoseDrawable = getResources().getDrawable(R.drawable.tv_get_verify_chose);
        Drawable verifyCloseDrawable = getResources().getDrawable(R.drawable.tv_get_verify_close);

        //验证码可被点击
        phoneText.addTextChangedListener(new PhoneTextWatcher(verifyText, verifyChoseDrawable, passwordText, loginButton, clickable, verifyCloseDrawable, unClickable));

        //登录按钮可被点击
        passwordText.addTextChangedListener(new PasswordTextWatcher(phoneText, loginButton, clickable , unClickable));
    }

    /**
     * Dispatches by view id: the login button posts phone and sms_code to the login endpoint, and
     * the verification text asks for an SMS code.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                phone = phoneInput.getText().toString();
                smsCode = passwordInput.getText().toString();

                if (phone.length() == 0 && smsCode.length() == 0) {
                    return;
                }

                JsonObject loginObject = new JsonObject();
                loginObject.addProperty("phone", phone);
                loginObject.addProperty("sms_code", smsCode);
                postRequest(loginObject, "/api/auth/service/login", new LoginResultHandler(this));
                return;
            case R.id.tv_get_verification:
                requestSmsCode();
        }
    }

    /**
     * Clears whatever sits in picLayout and re-enables both inputs and both buttons; with
     * isRequestSms true it then sends the SMS request, which still obeys the smsSending guard.
     */
    public final void resetInputs(boolean isRequestSms) {
        picLayout.removeAllViews();
        phoneInput.setEnabled(true);
        passwordInput.setEnabled(true);
        verifyButton.setClickable(true);
        loginButton.setEnabled(true);
        if (isRequestSms) {
            requestSmsCode();
        }
    }

    public final void postRequest(JsonObject jsonObject, String url, AppConfig.ResultCallback resultCallback) {
        Log.d("DeBugByCC", "." + "(): " + "url " + prefs.getString("finalUrl", AppConfig.getString(this, "appMode")));
        GsonBuilder gson = new GsonBuilder();
        gson.disableHtmlEscaping();
        String postBodyJson=gson.create().toJson(jsonObject);
        HttpRequest httpRequest = new HttpRequest(HttpRequest.Method.POST, prefs.getString("finalUrl", AppConfig.getString(this, "appUrl")) + url, postBodyJson, new HttpRequest.JsonResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Every outcome reaches the callback as one string whose last character is a flag.
                // It ends in 1 for code 200 and for code 2002, and in 0 for any other code or a
                // network failure.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                Log.d("DeBugByCC", "." + "(): " + "jsonObject " + jsonObject.toString());
                if (jsonObject.get("code").getAsInt() == 200) {
                    // An empty data array, as in {"code":200,"data":[]}, yields "2001", the same
                    // string sent when data has neither captcha nor du.
                    if (jsonObject.get("data").toString().equals("[]")) {
                        resultCallback.onResult("2001");
                    } else {
                        JsonObject dataObject = jsonObject.getAsJsonObject("data");

                        // captcha is checked before du, so a data object holding both reports only
                        // the captcha value; for example, captcha "abc" becomes "abc1".
                        if (dataObject.get("captcha") != null) {
                            String captcha = dataObject.get("captcha").getAsString();

                            resultCallback.onResult(captcha + "1");
                        } else if (dataObject.get("du") != null) {
                            String du = dataObject.get("du").getAsString();

                            resultCallback.onResult(du + "1");
                        } else {
                            resultCallback.onResult("2001");
                        }
                    }
                } else if (jsonObject.get("code").getAsInt() == 2002) {
                    resultCallback.onResult("20021");
                } else {
                    // Any other code passes the server's msg text with flag 0 appended.
                    String msg = jsonObject.get("msg").getAsString();
                    resultCallback.onResult(msg + "0");
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request is reported like a server message, with flag 0.
                resultCallback.onResult("网络请求失败" + "0");
            }
        }, 3000);
        // Set between construction and send; the body built above is JSON.
        httpRequest.contentType = "application/json";
        httpRequest.send();
    }

    /**
     * The flag is set before the request goes out, so a second tap while it is true sends nothing.
     */
    public final void requestSmsCode() {
        if (smsSending) {
            return;
        }
        smsSending = true;

        phone = phoneInput.getText().toString();

        JsonObject smsObject = new JsonObject();
        smsObject.addProperty("phone", phone);
        postRequest(smsObject, "/api/auth/service/sms", new SmsCodeCallback(this));
    }

    /**
     * Posts only the current phone number to the captcha endpoint; unlike requestSmsCode it has no
     * guard, so each call sends a request.
     */
    public final void requestCaptcha() {
        phone = phoneInput.getText().toString();

        JsonObject captchaObject = new JsonObject();
        captchaObject.addProperty("phone", phone);
        postRequest(captchaObject, "/api/auth/service/captcha", new CaptchaImageCallback(this));
    }
}
