/*
 * Completes a successful login after LoginResultHandler posts it. It toasts, stores the phone as
 * Ulogin and the token as Utoken in brtc_config, opens MainActivity, stops any SMS countdown and
 * finishes the login screen.
 */
package app.call.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;
import org.jaltavia.brtc_android_demo.activity.MainActivity;

/*
内容：用户登录成功任务
说明：封装用户登录成功后的UI操作逻辑

 */
public final class LoginSuccessTask implements Runnable {

    /**
     * 目标LoginActivity引用
     */
    public final LoginActivity activity;
    public final String token;

    @Override
    public final void run() {
        Toast.makeText(activity, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
        // 保存登录信息
        SharedPreferences.Editor editor = activity.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit();
        editor.putString("Ulogin", activity.phone);
        editor.putString("Utoken", token);
        // apply writes to disk asynchronously, but the in-memory values are already visible when
        // MainActivity reads brtc_config.
        editor.apply();
        activity.startActivity(new Intent(activity, MainActivity.class));
        CountDownTimer timer = activity.countDownTimer;
        // countDownTimer may be null, so it is cancelled only when set.
        if (timer != null) {
            timer.cancel();
        }
        activity.finish();
    }

    /**
     * 构造函数，初始化目标LoginActivity
     *
     * @param activity 目标LoginActivity实例
     * @param token    新的用户token
     */
    public LoginSuccessTask(LoginActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }
}
