/*
 * Makes part of the login text a link. A click puts the protocol address and title on the held
 * intent as extras and starts it from the activity. updateDrawState paints the span in
 * colorPrimary with no underline.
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
内容：隐私协议跳转

 */
public class PrivacyPolicySpan extends ClickableSpan{

    public final LoginActivity activity;
    public final Intent intent;

    public PrivacyPolicySpan(LoginActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        // putExtra replaces any value under the same key, so if the intent is also used by
        // UserProtocolSpan, it opens the page of the span that was clicked.
        intent.putExtra("UserProtocol","https://www.vendor.example/default/auth/securityProtocol");
        intent.putExtra("UserProtocolName","用户隐私协议");
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 设置字体颜色为主要颜色
        int primaryColor = ContextCompat.getColor(activity, R.color.colorPrimary);
        ds.setColor(primaryColor);
        // 取消下划线
        ds.setUnderlineText(false);
    }
}
