/*
 * Starts the local login, token, room and document servers, then walks the app's own screen chain.
 * It resolves the launch intent to an activity, builds and sets it up, drains the main looper, and
 * takes whatever activity that screen started next. The walk repeats until nothing more is started
 * or the intent has no activity in the app. It then prints the last screen's visible views, one
 * line per input, button, text, image or clickable control, through a recursive walk of the decor
 * view.
 */
package org.jaltavia.brtc_android_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): Robolectric is the phone. It creates the manifest's Application
 * and launcher activity, follows the screens that the app starts, and prints what the last one
 * shows, with the stand-in servers of stubs/ up. Not a test: the normal suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        servers.LoginServer.start();
        servers.RtcTokenServer.start();
        // The room server is started with the appID from the app's own config, the same value the
        // app reads.
        servers.RoomStubServer.start(app.http.AppConfig.getString(context, "appID"));
        servers.DocStubServer.start();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // resolveActivity returns null when the intent matches no activity registered with the
            // package manager.
            ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                // A screen of the system's own (the permission dialog): the app's screen stays.
                System.out.println("System: " + intent.getAction());
                break;
            }
            // The resolved class name is loaded by reflection and checked to be an Activity before
            // Robolectric builds it.
            Class<? extends Activity> screen = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so whatever it starts
            // in those steps is recorded.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Running the main looper's pending tasks catches screens started from posted
            // callbacks, not only those started during setup.
            shadowOf(Looper.getMainLooper()).idle();
            // When the screen started nothing, this returns null and the loop ends with the
            // current screen as the last one.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), context, "  ");
    }

    private static void print(View view, Context context, String indent) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's resource ids, are turned into names;
        // for example 0x7f0a0012 >>> 24 is 0x7f, while framework ids give null.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? context.getResources().getResourceEntryName(view.getId()) : null;
        String line = null;
        // EditText and Button both extend TextView, so they have to be checked before the general
        // TextView branch, or they would print as plain text.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            line = "input " + id + ": \"" + edit.getText() + "\" (hint \"" + edit.getHint() + "\")";
        } else if (view instanceof CompoundButton || view instanceof Button) {
            line = "button " + id + ": \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            line = "text " + (id == null ? "" : id + ": ") + "\"" + ((TextView) view).getText() + "\""
                    + (view.hasOnClickListeners() ? " (clickable)" : "");
        } else if (view instanceof ImageView && id != null) {
            line = "image " + id + (view.hasOnClickListeners() ? " (clickable)" : "");
        } else if (id != null && view.hasOnClickListeners()) {
            line = "control " + id;
        }
        if (line != null) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed with the same indent as their parent, so the output is one flat
            // list in tree order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), context, indent);
            }
        }
    }
}
