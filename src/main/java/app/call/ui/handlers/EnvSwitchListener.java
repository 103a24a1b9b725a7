/*
 * Handles a choice in the environment dialog. It clears the stored login and token, toasts the
 * chosen name, picks the server URL for that environment, saves the choice as appMode and closes
 * the activity's dialog. Every write goes through the one editor passed in and is committed
 * together by the single apply call at the end.
 */
package app.call.ui.handlers;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.http.AppConfig;

import org.jaltavia.brtc_android_demo.activity.MainActivity;

/*
内容：环境切换监听器
说明：监听环境切换的点击事件，并根据用户选择切换到相应环境，同时显示切换环境提示信息

 */
public final class EnvSwitchListener implements DialogInterface.OnClickListener {
    /**
     * 目标MainActivity，切换环境时显示提示信息
     */
    public final MainActivity activity;
    /**
     * 环境切换编辑器，用于切换环境时使用
     */
    public final SharedPreferences.Editor editor;
    /**
     * 所有可用环境的字符串数组
     */
    public final String[] environments;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 切换环境后清除登录信息
        editor.putString("Ulogin", "");
        editor.putString("Utoken", "");
        String message = "\u5df2\u7ecf\u5207\u6362\u6210 " + environments[which] + " \u73af\u5883";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // The URL follows the choice only when AppConfig's appMode is "test". In any other mode
        // appUrl is stored whatever was picked, and appMode is still overwritten below.
        if (AppConfig.getString(activity, "appMode").equals("test")) {
            // 按所选环境设置对应的服务地址
            switch (environments[which]) {
                case "beta":
                    editor.putString("finalUrl", AppConfig.getString(activity, "betaAppUrl"));
                    break;
                case "test":
                    editor.putString("finalUrl", AppConfig.getString(activity, "appUrl"));
                    break;
                case "release":
                    editor.putString("finalUrl", AppConfig.getString(activity, "releaseAppUrl"));
                    break;
            }
        } else {
            editor.putString("finalUrl", AppConfig.getString(activity, "appUrl"));
        }
        editor.putString("appMode", environments[which]);
        editor.apply();
        activity.dialog.dismiss();
    }

    // 初始化各参数
    public EnvSwitchListener(MainActivity activity, SharedPreferences.Editor editor, String[] environments) {
        this.activity = activity;
        this.editor = editor;
        this.environments = environments;
    }
}
