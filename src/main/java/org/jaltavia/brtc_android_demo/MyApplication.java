/*
 * Starts crash reporting in the application's onCreate, so it is active before any activity is
 * created; the final false argument turns the library's debug mode off.
 */
package org.jaltavia.brtc_android_demo;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }
}
