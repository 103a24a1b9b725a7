/*
 * Turns part of the login text into a link to the service protocol. A click sets the address and
 * title extras on the held intent and starts it. The span is drawn in colorPrimary with no
 * underline.
 */
package app.call.ui.handlers;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;
import org.jaltavia.brtc_android_demo.test.R;

/*
内容：用户协议跳转

 */
public class UserProtocolSpan extends ClickableSpan{

    /**
     * 目标Activity对象，用于启动协议页面
     */
    public final LoginActivity activity;
    /**
     * 意图对象，用于传递数据
     */
    public final Intent intent;

    // 构造函数，传入Activity对象和意图对象
    public UserProtocolSpan(LoginActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    // 点击事件回调函数，实现用户协议的跳转
    @Override
    public void onClick(View widget) {
        // putExtra replaces values under the same keys, so if PrivacyPolicySpan uses the same
        // intent, it carries only the clicked span's page.
        intent.putExtra("UserProtocol","https://www.vendor.example/auth/protocol");
        intent.putExtra("UserProtocolName","用户服务协议");
        activity.startActivity(intent);
    }

    // 更新绘制状态函数，自定义文本的样式
    @Override
    public void updateDrawState(TextPaint ds) {
        // 设置字体颜色为主要颜色
        int mPrimaryColor = ContextCompat.getColor(activity, R.color.colorPrimary);
        ds.setColor(mPrimaryColor);
        // 取消下划线
        ds.setUnderlineText(false);
    }
}
