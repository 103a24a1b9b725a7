/*
 * Hosts a video call. On create it reads the call settings from the intent and saved preferences,
 * then posts a token request whose response goes to a token callback wrapped around a join-room
 * callback. Engine events arrive in RtcEventHandler, which updates the public state fields
 * (localUid, bigUid, the tracked remote uids, the slot flags) and posts view work to the UI thread
 * through small handler tasks that receive this activity. The screen has one big video area and
 * two draggable slots; tapping a slot swaps its user with the big one. A uid of 0 means no user.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.call.ui.handlers.BigUidUpdater;
import app.call.ui.handlers.CallDialogDismissListener;
import app.call.ui.handlers.CallExitDialogListener;
import app.call.ui.handlers.CallJoinRoomCallback;
import app.call.ui.handlers.LocalNameUpdateTask;
import app.call.ui.handlers.MicStateUpdater;
import app.call.ui.handlers.RemoteViewShower;
import app.call.ui.handlers.RoomFullToast;
import app.call.ui.handlers.ScreenSlotPreviewTask;
import app.call.ui.handlers.ScreenSlotVideoTask;
import app.call.ui.handlers.SmallSlotVideoTask;
import app.call.ui.handlers.StartLocalPreviewTask;
import app.call.ui.handlers.TokenResponseCallback;
import app.call.ui.handlers.UserLeaveTask;
import app.call.ui.handlers.VideoEnableTask;
import app.http.AppConfig;
import app.http.HttpRequest;
import app.http.UserVideoSlot;

import org.jaltavia.brtc_android_demo.test.R;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;

public class CallingActivity extends AppCompatActivity {

    public ViewGroup topPanel;
    public ViewGroup bottomPanel;
    public LinearLayout bigVideoLayout;
    public LinearLayout smallCanvasLayout;
    public LinearLayout screenCanvasLayout;
    public BRTCCanvas currentBigCanvas;
    /**
     * Whether local audio or video should be sent: loaded from preferences and flipped by the
     * publish buttons.
     */
    public boolean audioPublished;
    public boolean videoPublished;

    public ImageView publishAudioIcon;
    public ImageView publishVideoIcon;
    public ImageView loudspeakerIcon;
    public ImageView bigAudioIcon;
    public TextView publishAudioText;
    public TextView publishVideoText;
    public TextView bigUsernameText;
    public TextView noStreamBigNameText;
    public TextView roomIdText;

    public SharedPreferences configPrefs;
    /**
     * Small overlay slots; each tracks a uid (0 when empty) plus audio and video flags, and can
     * trade places with the big view through swapVideoSlot.
     */
    public UserVideoSlot smallVideoSlot;
    public UserVideoSlot screenVideoSlot;
    public BRTC rtcEngine;
    public boolean loudspeakerOn = true;
    /**
     * Remote users this screen follows; the availability callbacks ignore any other uid. 0 means
     * none.
     */
    public int primaryRemoteUid = 0;
    public int secondaryRemoteUid = 0;
    public String roomId;
    /**
     * Uid given by the engine on join; it stays 0 until then, which keeps the publish toggles in
     * click inactive.
     */
    public int localUid = 0;
    public boolean panelVisible = true;
    /**
     * Uid shown in the big view, with its audio and video flags in the next two fields;
     * swapVideoSlot trades these with a slot.
     */
    public int bigUid = 0;
    public boolean bigAudioEnabled = false;
    public boolean bigVideoEnabled = false;
    /**
     * Set by startLocalVideo; once true, the camera toggle only mutes or unmutes instead of
     * starting capture again.
     */
    public boolean localVideoStarted = false;
    public int userId;
    /**
     * Counts the local join plus remote joins, minus leaves; above 2 a room-full toast is shown.
     */
    public int joinedUserCount = 0;
    public AlertDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the call appear fullscreen over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_calling);
        // Registered with ActivityCollector here and removed again in onDestroy.
        ActivityCollector.addActivity(this);

        bigVideoLayout = findViewById(R.id.ly_video_big);
        smallCanvasLayout = findViewById(R.id.ll_small_canvas);
        screenCanvasLayout = findViewById(R.id.ll_screen_canvas);
        smallCanvasLayout.setOnTouchListener(dragTouchListener);
        screenCanvasLayout.setOnTouchListener(dragTouchListener);
        topPanel = findViewById(R.id.ll_panel_up);
        bottomPanel = findViewById(R.id.ll_panel_down);

        publishAudioIcon = findViewById(R.id.iv_publish_audio);
        publishVideoIcon = findViewById(R.id.iv_publish_video);
        loudspeakerIcon = findViewById(R.id.iv_loudspeaker);

        publishAudioText = findViewById(R.id.tv_publish_audio);
        publishVideoText = findViewById(R.id.tv_publish_video);
        bigUsernameText = findViewById(R.id.tv_username_big);
        noStreamBigNameText = findViewById(R.id.tv_no_stream_big_name);
        roomIdText = findViewById(R.id.tv_room_id);

        bigAudioIcon = findViewById(R.id.iv_audio_big);

        smallVideoSlot = new UserVideoSlot(this);
        screenVideoSlot = new UserVideoSlot(this);

        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        roomIdText.setText(roomId);
        int username = intent.getIntExtra("username", 0);
        // The engine user id is the entered number times ten, e.g. username 7 gives userId 70; a
        // missing extra gives 0.
        userId = username * 10;
        boolean isCreate = intent.getBooleanExtra("is_create", true);

        configPrefs = this.getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
        // Both publish flags default to true when the preferences have never been written.
        audioPublished = configPrefs.getBoolean("publish_audio", true);
        publishAudioIcon.setImageResource(audioPublished ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
        publishAudioText.setText(audioPublished ? R.string.calling_audio_mute : R.string.calling_audio_un_mute);
        videoPublished = configPrefs.getBoolean("publish_video", true);
        publishVideoIcon.setImageResource(videoPublished ? R.mipmap.ic_camera_normal : R.mipmap.ic_camera_close);
        publishVideoText.setText(videoPublished ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);

        // 引擎初始化
        rtcEngine = BRTC.sharedInstance();
        rtcEngine.setEventHandler(eventHandler);
        SharedPreferences sp = getSharedPreferences("brtc", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int deployType = 0;
        // Written to the brtc preferences under kDeployType: a package name ending in test gives
        // 2, one ending in beta gives 1, any other gives 0.
        if(this.getPackageName().endsWith("test")){
            deployType = 2;
        }else if(this.getPackageName().endsWith("beta")){
            deployType = 1;
        }
        editor.putInt("kDeployType", deployType);
        editor.apply();
        String url = AppConfig.getString(this, "appUrl") +  "/api/auth/service/token";

        JsonObject mapPost = new JsonObject();
        mapPost.addProperty("user_id", userId);
        mapPost.addProperty("app_id", AppConfig.getString(this, "appID"));
        mapPost.addProperty("room_id", roomId);
        mapPost.addProperty("duration", 14400);
        GsonBuilder gson = new GsonBuilder();
        // Without this, Gson would write characters such as <, >, = and & in the room or app id as
        // unicode escapes.
        gson.disableHtmlEscaping();
        String postData = gson.create().toJson(mapPost);
        // The response goes to TokenResponseCallback, which is given a CallJoinRoomCallback for
        // this same activity.
        HttpRequest httpRequest = new HttpRequest(HttpRequest.Method.POST, url, postData,
                new TokenResponseCallback(this, new CallJoinRoomCallback(this)), 3000);
        httpRequest.contentType = "application/json";
        httpRequest.send();
    }

    @Override
    public void onDestroy() {
        // Video views are detached before the superclass teardown, and the activity leaves
        // ActivityCollector last.
        bigVideoLayout.removeAllViews();
        smallVideoSlot.removeAllViews();
        screenVideoSlot.removeAllViews();
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        Log.d("Debug", "CallingActivity.onBackPressed(): [] begin");
        // Leaves the room and clears the tracked uids and slot uids before the engine singleton is
        // destroyed and ExitHelper ends the app.
        rtcEngine.leaveRoom();
        primaryRemoteUid = 0;
        secondaryRemoteUid = 0;
        clearSlotUid(smallVideoSlot);
        clearSlotUid(screenVideoSlot);
        BRTC.destroy();
        ExitHelper.exitApp();
        Log.d("Debug", "CallingActivity.onBackPressed(): [] end");
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_camera:
                rtcEngine.switchCamera();
                break;
            case R.id.ll_screen_canvas:
                swapVideoSlot(screenVideoSlot);
            case R.id.ll_big_canvas:
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                if (panelVisible) {
                    topPanel.setVisibility(View.GONE);
                    // Hiding pushes the bottom panel 48 dp below the edge with a negative bottom
                    // margin rounded to pixels; at density 2.0 that is -(int)(96.5) = -96 px.
                    bottomLayoutParams.setMargins(0, 0, 0, -(int) (getApplicationContext().getResources().getDisplayMetrics().density * 48.0f + 0.5f));
                } else {
                    topPanel.setVisibility(View.VISIBLE);
                    bottomLayoutParams.setMargins(0, 0, 0, 0);
                }
                bottomPanel.setLayoutParams(bottomLayoutParams);
                panelVisible = !panelVisible;
                break;
            case R.id.ll_small_canvas:
                swapVideoSlot(smallVideoSlot);
                break;
            case R.id.iv_loudspeaker:
                // Passing loudspeakerOn mutes all remote audio when the speaker was on and unmutes
                // it when it was off; the flag then flips to match.
                rtcEngine.muteAllRemoteAudioStreams(loudspeakerOn);
                loudspeakerOn = !loudspeakerOn;
                loudspeakerIcon.setImageResource(loudspeakerOn ? R.mipmap.ic_loudspeaker_normal : R.mipmap.ic_loudspeaker_close);
                break;
            case R.id.ly_publish_audio:
                // Works only after joining; passing the current published value mutes when it was
                // true and unmutes when it was false.
                if(localUid != 0) {
                    rtcEngine.muteLocalAudioStream(audioPublished);
                    audioPublished = !audioPublished;
                    publishAudioIcon.setImageResource(audioPublished ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
                    publishAudioText.setText(audioPublished ? R.string.calling_audio_mute : R.string.calling_audio_un_mute);
                    updateAudioIcon(audioPublished, localUid);

                }
                break;
            case R.id.ly_publish_video:
                Log.d("Debug"," SetPublishVideo:localUid "+localUid);
                if(localUid != 0) {
                    // The first enable starts capture and preview through startLocalVideo; after
                    // that the stream is only muted or unmuted.
                    if (localVideoStarted) {
                        rtcEngine.muteLocalVideoStream(videoPublished);
                    } else {
                        startLocalVideo();
                    }
                    videoPublished = !videoPublished;
                    publishVideoIcon.setImageResource(videoPublished ? R.mipmap.ic_camera_normal : R.mipmap.ic_camera_close);
                    publishVideoText.setText(videoPublished ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
                    updateVideoIcon(videoPublished, localUid);
                }
                break;
            case R.id.ly_set_in_room:
                Intent intent = new Intent(this.getApplicationContext(), SetInRoomActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * CallExitDialogListener handles confirm and CallDialogDismissListener handles cancel, both
     * given this activity; the dialog is kept in exitDialog.
     */
    public void showExitAlertDialog(View v){
        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setMessage("确定结束当前会议么?");

        DialogInterface.OnClickListener exitListener = new CallExitDialogListener(this);
        exitDialogBuilder.setPositiveButton("确定", exitListener);

        DialogInterface.OnClickListener closeListener = new CallDialogDismissListener(this);
        exitDialogBuilder.setNegativeButton("取消", closeListener);

        exitDialog = exitDialogBuilder.create();
        exitDialog.show();
    }

    /**
     * Trades the big view and a slot: canvases, uid, and audio and video flags. The slot's values
     * are captured first, because the calls below overwrite them on the slot.
     */
    public final void swapVideoSlot(UserVideoSlot videoSlot) {
        BRTCCanvas bigCanvas = currentBigCanvas;
        BRTCCanvas smallCanvas = videoSlot.getCanvas();

        int smallUid = videoSlot.getUid();
        boolean smallAudioEnabled = videoSlot.audioEnabled;
        boolean smallVideoEnabled = videoSlot.videoEnabled;

        bigVideoLayout.removeAllViews();
        // With no big canvas or no slot canvas yet, that half of the view exchange is skipped.
        if(bigCanvas != null) {
            videoSlot.setLyVideoView(bigCanvas);
        }
        if(smallCanvas != null) {
            bigVideoLayout.addView(smallCanvas.getView());
            currentBigCanvas = smallCanvas;
        }

        videoSlot.setUid(bigUid);

        runOnUiThread(new BigUidUpdater(this, smallUid));

        videoSlot.setAudioEnable(bigAudioEnabled);
        videoSlot.setVideoEnable(bigVideoEnabled);

        updateAudioIcon(smallAudioEnabled, bigUid);
        updateVideoIcon(smallVideoEnabled, bigUid);

        // The big canvas goes underneath and the slot canvas is drawn as a media overlay, so the
        // small video stays above the big surface.
        currentBigCanvas.setZOrderMediaOverlay(false);
        videoSlot.getCanvas().setZOrderMediaOverlay(true);
    }

    /**
     * Posted with runOnUiThread so that engine callbacks off the main thread can call it; on the
     * main thread it runs at once.
     */
    public final void updateAudioIcon(boolean enabled, int uid) {
        runOnUiThread(new MicStateUpdater(this, uid, enabled));
    }

    public final void updateVideoIcon(boolean enabled, int uid) {
        runOnUiThread(new VideoEnableTask(this, uid, enabled));
    }

    public RtcEventHandler eventHandler = new RtcEventHandler();

    public class RtcEventHandler extends BRTCEventHandler {
        public final CallingActivity activity = CallingActivity.this;

        @Override
        public void onConnectionChangedToState(int state) {
            Log.d("Debug", "VideoActivity.onConnectionChangedToState(): [state] " + state);
        }

        @Override
        public void onError(int errorCode) {
            Log.d("Debug", "VideoActivity.onError(): errorCode:" + errorCode);
        }

        @Override
        public void onJoinedRoom(String roomId, int uid, BRTCRoomInfo brtcRoomInfo) {
            Log.d("Debug", "CallingActivity.onJoinedRoom(): uid\u5df2\u7ecf\u52a0\u5165\u623f\u95f4" + uid);
            // Setting localUid here enables the publish toggles in click.
            localUid = uid;
            // The local join counts too, so the count passes 2 once three participants have been
            // seen.
            joinedUserCount++;
            if (joinedUserCount > 2) {
                runOnUiThread(new RoomFullToast(CallingActivity.this));
            }
            runOnUiThread(new LocalNameUpdateTask(this));
            // Audio is enabled but sent muted when audioPublished is false; the encoder gets a
            // default-constructed BRTCSendAudioConfig.
            BRTCSendAudioConfig config = new BRTCSendAudioConfig();
            rtcEngine.enableLocalAudio(true);
            rtcEngine.muteLocalAudioStream(!audioPublished);
            rtcEngine.setAudioEncoderConfiguration(config);
            // The local user starts in the big view, with mic and camera icons reflecting the
            // saved publish flags.
            runOnUiThread(new BigUidUpdater(CallingActivity.this, localUid));
            runOnUiThread(new MicStateUpdater(CallingActivity.this, localUid, audioPublished));
            runOnUiThread(new VideoEnableTask(CallingActivity.this, localUid, videoPublished));
            // Capture starts only if video publishing is on; otherwise it waits for the camera
            // button.
            if (videoPublished) {
                startLocalVideo();
            }
        }

        @Override
        public void onUserAudioAvailable(int uid, boolean available) {
            Log.d("Debug", "CallingActivity.onUserAudioAvailable(): [uid, available] " + uid + "  " + available);
            // Only the two tracked remote uids are handled. With the loudspeaker off the stream
            // stays muted whatever its availability; with it on, it is muted exactly when
            // unavailable.
            if(primaryRemoteUid == uid || secondaryRemoteUid == uid) {
                if(loudspeakerOn) {
                    rtcEngine.muteRemoteAudioStream(uid, !available);
                } else {
                    rtcEngine.muteRemoteAudioStream(uid, true);
                }
                // Routing order: the big view if it shows this uid, otherwise the small slot if it
                // is empty or already holds the uid, otherwise the screen slot under the same
                // test.
                if (bigUid == uid) {
                    runOnUiThread(new MicStateUpdater(CallingActivity.this, bigUid, available));
                } else if (smallVideoSlot.getUid() == 0 || smallVideoSlot.getUid() == uid) {
                    smallVideoSlot.setAudioEnable(available);
                } else if (screenVideoSlot.getUid() == 0 || screenVideoSlot.getUid() == uid) {
                    screenVideoSlot.setAudioEnable(available);
                }
            }
        }

        @Override
        public void onUserJoined(String roomId, int uid) {
            Log.d("Debug", "CallingActivity.onUserJoined(): \u7528\u6237 " + uid + " \u52a0\u5165\u623f\u95f4");
            joinedUserCount++;
            if (joinedUserCount > 2) {
                runOnUiThread(new RoomFullToast(CallingActivity.this));
            }
            runOnUiThread(new RemoteViewShower(this,uid));
        }

        @Override
        public void onUserLeave(String roomId, int uid, Constant.BRTCUserOfflineReason brtcUserOfflineReason) {
            Log.d("Debug", "CallingActivity.onUserLeave(): \u7528\u6237 " + uid + " \u79bb\u5f00\u623f\u95f4");
            joinedUserCount--;
            runOnUiThread(new UserLeaveTask(this, uid));
        }

        @Override
        public void onUserVideoAvailable(int uid, boolean available) {
            Log.d("Debug", "CallingActivity.onUserVideoAvailable(): [uid, available] " + uid + "  " + available);
            if(primaryRemoteUid == uid || secondaryRemoteUid == uid) {
                // Receiving the remote video follows its availability.
                rtcEngine.muteRemoteVideoStream(uid, !available);
                // Same routing as audio: the remote view is started on the canvas where the uid is
                // shown, or stopped when its video goes away.
                if (bigUid == uid) {
                    if (!available) {
                        rtcEngine.stopRemoteView(uid);
                    } else {
                        rtcEngine.startRemoteView(uid, currentBigCanvas);
                    }
                    runOnUiThread(new VideoEnableTask(CallingActivity.this, bigUid, available));
                } else if (smallVideoSlot.getUid() == 0 || smallVideoSlot.getUid() == uid) {
                    if (!available) {
                        rtcEngine.stopRemoteView(uid);
                    } else {
                        rtcEngine.startRemoteView(uid, smallVideoSlot.getCanvas());
                    }
                    // An empty slot is handed to SmallSlotVideoTask with the uid and its
                    // availability; a slot that already holds the uid needs no extra update.
                    if (smallVideoSlot.getUid() == 0) {
                        runOnUiThread(new SmallSlotVideoTask(this, available, uid));
                    }
                } else if (screenVideoSlot.getUid() == 0 || screenVideoSlot.getUid() == uid) {
                    if (!available) {
                        rtcEngine.stopRemoteView(uid);
                    } else {
                        rtcEngine.startRemoteView(uid, screenVideoSlot.getCanvas());
                    }
                    if (screenVideoSlot.getUid() == 0) {
                        runOnUiThread(new ScreenSlotVideoTask(this, available, uid));
                    }
                }
            }
        }
    }

    /**
     * Lets a slot be dragged and still be tapped. Every event is consumed by returning true, so
     * taps are turned back into clicks by hand.
     */
    public View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        private int lastX;
        private int lastY;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long time = System.currentTimeMillis();
                    // A tap is an up event at the same raw pixel as the last recorded point within
                    // 200 ms; lastX and lastY are updated on each move, so the comparison is
                    // against the latest move position.
                    if(x == lastX && y == lastY && time - downTime < 200) {
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Shifts the view by the finger's delta; e.g. moving from (100,200) to
                    // (130,190) gives dx 30 and dy -10, which moves the view 30 px right and 10 px
                    // up.
                    int dx = x - lastX;
                    int dy = y - lastY;
                    int l = v.getLeft() + dx;
                    int b = v.getBottom() + dy;
                    int r = v.getRight() + dx;
                    int t = v.getTop() + dy;
                    v.layout(l, t, r, b);
                    lastX = x;
                    lastY = y;
                    break;
            }
            return true;
        }
    };

    /**
     * Uid 0 marks the slot as free for the routing in the availability callbacks.
     */
    public final void clearSlotUid(UserVideoSlot videoSlot) {
        videoSlot.setUid(0);
    }

    public final void startLocalVideo() {

        // Encoder settings come from preferences, with defaults of 640x360 at 15 fps and a bit
        // rate of 400.
        BRTCSendVideoConfig config = new BRTCSendVideoConfig(
                configPrefs.getInt("resolution_width", 640),
                configPrefs.getInt("resolution_height", 360),
                configPrefs.getInt("fps", 15),
                configPrefs.getInt("bit_rate", 400),
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO
        );
        rtcEngine.setVideoEncoderConfiguration(config);

        // Preview goes wherever the local uid currently sits: the big canvas directly, otherwise
        // the small slot, otherwise the screen slot, the last two through UI-thread tasks.
        if (bigUid == localUid) {
            rtcEngine.startLocalPreview(currentBigCanvas);
        } else if (smallVideoSlot.getUid() == localUid) {
            runOnUiThread(new StartLocalPreviewTask(this));
        } else {
            runOnUiThread(new ScreenSlotPreviewTask(this));
        }
        // Unmuted explicitly so that starting capture also sends; localVideoStarted switches later
        // camera toggles to mute and unmute only.
        rtcEngine.muteLocalVideoStream(false);
        localVideoStarted = true;
    }
}
