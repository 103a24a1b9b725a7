/*
 * Robolectric tests of the launcher, the SMS login screen and the agreement pages, run against
 * LoginServer, which starts before each test. openLogin, requestCode and logIn chain into one full
 * login that reads the sent code back from the server, and the tests then check the toasts, the
 * stored preferences, the started activities and the captcha view. Time-based steps such as the
 * 60-second countdown are driven by advancing the main looper's clock. All the tests share the
 * brtc_config preferences that prefs() returns.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.jaltavia.brtc_android_demo.test.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import servers.LoginServer;

/** The launcher, the login screen against the stand-in login server, and the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Names the server when reading back sent codes and captcha texts.
     */
    static final String HOST = "demo-test.example";

    @Before
    public void startServer() throws Exception {
        LoginServer.start();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
    }

    static LoginActivity openLogin(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText(phone);
        return login;
    }

    /** Asks for a code and waits for the "sent" toast. */
    static void requestCode(LoginActivity login) throws InterruptedException {
        // Clearing earlier toasts makes the wait match only the toast for this request.
        ShadowToast.reset();
        login.findViewById(R.id.tv_get_verification).performClick();
        waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs phone in through the login screen against the server of host; returns the token. */
    static String logIn(String host, String phone) throws InterruptedException {
        LoginActivity login = openLogin(phone);
        requestCode(login);
        ((EditText) login.findViewById(R.id.et_pswd)).setText(LoginServer.sentCode(host, phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login finishes the screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return prefs().getString("Utoken", "");
    }

    @Test
    public void launcherWritesDefaultsAndSendsToLogin() {
        // With no login stored, the launcher writes default settings, shows its toast, opens the
        // login screen and finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(prefs().getBoolean("local_mirror", false));
        assertEquals(360, prefs().getInt("resolution_height", 0));
        assertEquals(700, prefs().getInt("bit_rate", 0));
        assertFalse(prefs().getBoolean("debug_cpu", true));
    }

    @Test
    public void smsCodeCountsDownAndComesBack() throws Exception {
        LoginActivity login = openLogin("13800000101");
        TextView verify = login.findViewById(R.id.tv_get_verification);
        TextView countdown = login.findViewById(R.id.tv_60s_time);
        assertTrue(verify.isEnabled());
        verify.performClick();
        // The second tap comes while the first request is still pending.
        verify.performClick(); // pending: sends nothing (a second SMS would be answered with a captcha)
        waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(LoginServer.sentCode(HOST, "13800000101"));
        assertEquals(View.GONE, verify.getVisibility());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The first request needs no captcha, so ll_pic stays empty.
        assertEquals(0, ((android.view.ViewGroup) login.findViewById(R.id.ll_pic)).getChildCount());

        // After 10 seconds of looper time the countdown shows a number of seconds followed by "s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(countdown.getText().toString().matches("\\d+s"));
        // At 60 seconds in all, the countdown ends and the request button is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(View.VISIBLE, verify.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        // the next request goes out again (here the server wants a captcha for it)
        verify.performClick();
        // The captcha is shown by adding one child to ll_pic.
        waitFor("captcha", () -> ((android.view.ViewGroup) login.findViewById(R.id.ll_pic)).getChildCount() == 1);
    }

    @Test
    public void captchaIsShownCheckedAndRenewed() throws Exception {
        String phone = "13800000102";
        LoginActivity login = openLogin(phone);
        requestCode(login);
        // Runs out the 60-second countdown so the button can be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String firstCode = LoginServer.sentCode(HOST, phone);

        login.findViewById(R.id.tv_get_verification).performClick();
        waitFor("captcha picture", () -> login.captchaView.getPictureView().getDrawable() != null);
        assertEquals(login.captchaView, ((android.view.ViewGroup) login.findViewById(R.id.ll_pic)).getChildAt(0));
        // While the captcha shows, the phone field and the login button are disabled.
        assertFalse(login.findViewById(R.id.et_tel).isEnabled());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // tapping the picture fetches a new one
        ImageView pic = login.captchaView.getPictureView();
        // The drawable is cleared so the wait can tell when a new picture has loaded.
        pic.setImageDrawable(null);
        pic.performClick();
        waitFor("new picture", () -> pic.getDrawable() != null);

        // a wrong captcha: its toast and a new picture
        String wrong = LoginServer.captchaText(HOST, phone).equals("0000") ? "1111" : "0000";
        pic.setImageDrawable(null);
        // Setting the text alone is enough to submit the captcha; no button is pressed.
        login.captchaView.getEditText().setText(wrong);
        waitFor("new picture", () -> pic.getDrawable() != null);
        assertEquals("图形验证失败", ShadowToast.getTextOfLatestToast());
        // A failed captcha also empties the input field.
        assertEquals("", login.captchaView.getEditText().getText().toString());

        // the right one: the captcha goes, the inputs are free and the SMS goes out
        login.captchaView.getEditText().setText(LoginServer.captchaText(HOST, phone));
        waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((android.view.ViewGroup) login.findViewById(R.id.ll_pic)).getChildCount());
        assertTrue(login.findViewById(R.id.et_tel).isEnabled());
        // The SMS sent after the captcha carries a new code.
        assertNotEquals(firstCode, LoginServer.sentCode(HOST, phone));
    }

    @Test
    public void loginStoresTokenAndLaterStartsSkipLogin() throws Exception {
        String token = logIn(HOST, "13800000103");
        assertEquals("13800000103", prefs().getString("Ulogin", ""));
        assertFalse(token.isEmpty());

        // With a token stored, the login screen forwards to MainActivity at once, and MainActivity
        // then stays open.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginAndCaptchaErrorPaths() throws Exception {
        String phone = "13800000104";
        LoginActivity login = openLogin(phone);
        requestCode(login);
        // a wrong code shows the server's message and stores nothing
        ((EditText) login.findViewById(R.id.et_pswd)).setText("x");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("Ulogin", ""));
        assertFalse(login.isFinishing());

        // the captcha's back icon removes it and frees the inputs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        login.findViewById(R.id.tv_get_verification).performClick();
        waitFor("captcha picture", () -> login.captchaView.getPictureView().getDrawable() != null);
        login.captchaView.getBackIcon().performClick();
        assertEquals(0, ((android.view.ViewGroup) login.findViewById(R.id.ll_pic)).getChildCount());
        assertTrue(login.findViewById(R.id.et_tel).isEnabled());
        assertTrue(login.findViewById(R.id.et_pswd).isEnabled());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void unreachableServerIsReportedEachTime() {
        // Points the app's base URL at a local address where the test expects no server to answer.
        prefs().edit().putString("finalUrl", "http://127.0.0.1:1").commit();
        LoginActivity login = openLogin("13800000105");
        // Two rounds check that the error is shown every time; the reset stops the second wait
        // from matching the first toast.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            login.findViewById(R.id.tv_get_verification).performClick();
            waitFor("network error", () -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void agreementLinksOpenProtocolPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView protocol = login.findViewById(R.id.tv_protocol);
        Spanned text = (Spanned) protocol.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text carries exactly two clickable spans.
        assertEquals(2, spans.length);
        String[][] expected = {{"用户服务协议", "https://www.vendor.example/auth/protocol"},
                {"用户隐私协议", "https://www.vendor.example/default/auth/securityProtocol"}};
        for (ClickableSpan span : spans) {
            // The spans' order in the array is not relied on: the span starting at index 5 is the
            // first agreement, the other is the second.
            int i = text.getSpanStart(span) == 5 ? 0 : 1;
            assertEquals("《" + expected[i][0] + "》", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            span.onClick(protocol);
            Intent intent = shadowOf(login).getNextStartedActivity();
            // The intent the span started builds the protocol page, which shows the title and
            // loads the matching address.
            ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
            assertEquals(expected[i][0], ((TextView) page.findViewById(R.id.tv_protocol_name)).getText().toString());
            assertEquals(expected[i][1], shadowOf(page.webView).getLastLoadedUrl());
            // The back icon finishes the page.
            page.findViewById(R.id.iv_back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
