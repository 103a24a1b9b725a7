/*
 * Runs a multi-party audio/video call screen on the shared BRTC engine. onCreate builds the views,
 * reads intent extras and the "brtc_config" preferences, configures the engine, and posts a token
 * request whose response handler is given a JoinRoomCallback. Engine events arrive in
 * RoomEventHandler, which creates a canvas per user in the canvases map and posts UI tasks that
 * change the tiles tracked in videoItems; it also drives the reconnecting dialog. click() handles
 * the panel buttons, and hidePanelRunnable hides the panels two seconds after the last tap. Back
 * in portrait mutes everything, leaves the room and finishes every collected activity, and
 * onLeaveRoom then destroys the engine. Many handler objects are built with this activity, which
 * is why most fields are public.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.log.BJFileLog;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.call.ui.handlers.AudioCaptureVolumeListener;
import app.call.ui.handlers.AudioEnableTask;
import app.call.ui.handlers.AudioPlayoutVolumeListener;
import app.call.ui.handlers.BackPressRunnable;
import app.call.ui.handlers.DismissButtonListener;
import app.call.ui.handlers.DismissDialogListener;
import app.call.ui.handlers.ExitDialogConfirmListener;
import app.call.ui.handlers.FloatingDismissClickListener;
import app.call.ui.handlers.JoinRoomCallback;
import app.call.ui.handlers.KickedOutTask;
import app.call.ui.handlers.NetworkQosSwitchListener;
import app.call.ui.handlers.PauseScreenShareTask;
import app.call.ui.handlers.RestoreScreenShareTask;
import app.call.ui.handlers.RoomDissolvedTask;
import app.call.ui.handlers.RoomFullTask;
import app.call.ui.handlers.ScreenShareStarter;
import app.call.ui.handlers.SnapshotShowTask;
import app.call.ui.handlers.StatisticsTask;
import app.call.ui.handlers.StopScreenShareTask;
import app.call.ui.handlers.StreamCanvasAttacher;
import app.call.ui.handlers.StreamCanvasRemover;
import app.call.ui.handlers.TokenResponseHandler;
import app.call.ui.handlers.TorchSwitchListener;
import app.call.ui.handlers.VideoItemEnableTask;
import app.call.ui.handlers.VideoPageChangeListener;
import app.call.ui.handlers.VideoSwipeTouchListener;
import app.call.ui.handlers.WhiteboardCloseClickListener;
import app.http.AppConfig;
import app.http.CanvasPagerAdapter;
import app.http.HttpRequest;
import app.http.VideoItemView;

import app.call.ui.widget.FloatingView;
import app.call.ui.fragments.VideoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.jaltavia.brtc_android_demo.test.R;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * 音视频通话页面
 */
public class CallingNvMActivity extends AppCompatActivity {

    /**
     * Log tag used by the Log.d calls in the activity and in its event handler.
     */
    public static final String TAG = "BRTCDemo-CallingNvMActivity";

    /**
     * Static, so every instance in the process shares it; onResume resets it to "Available" on
     * each resume.
     */
    public static String callState = "Available";
    /**
     * Process-wide engine from BRTC.sharedInstance(); onLeaveRoom clears its event handler and
     * calls BRTC.destroy().
     */
    public BRTC rtcEngine;

    public AudioManager audioManager;
    /**
     * The "brtc_config" preferences, read for publish defaults, debug overlay flags, encoder
     * settings, mirroring, the server URL and the bearer token.
     */
    public SharedPreferences configPrefs;

    /*加载圈*/
    public ViewGroup loadingContainer;
    /**
     * Join progress bar with a maximum of 100; onCreate sets it to 33 once setup is done, and
     * onJoinedRoom sets it to 100.
     */
    public SeekBar loadingSeekBar;
    /**
     * Inflated from dialog_loading and used as the content of loadingDialog.
     */
    public View loadingView;
    public TextView loadingTipText;
    public ImageView loadingImage;
    /**
     * Spin animation with a linear interpolator; it runs on loadingImage only while the
     * reconnecting dialog is shown.
     */
    public Animation loadingAnimation;
    /**
     * Reconnecting dialog, shown and dismissed only by onConnectionChangedToState and its 10
     * second timeout.
     */
    public AlertDialog loadingDialog;

    /**
     * Current audio route: true means speakerphone and false means earpiece; setLoudspeaker keeps
     * it in step with the engine route.
     */
    public boolean loudspeakerOn;

    /**
     * Local user id, equal to the "username" extra times 10 (for example, 7 gives 70); it stays 0
     * when the extra is missing, and click() then ignores the publish toggles.
     */
    public int localUid = 0;
    /**
     * Index into videoFragments of the page shown; restorePortrait lays that page out again.
     */
    public int currentPage = 0;

    public String roomId;
    public String appId = "";
    /**
     * Whether the camera stream is published; read from "publish_video" (default true) and flipped
     * by the camera button.
     */
    public boolean publishVideo;
    /**
     * Whether the microphone stream is published; read from "publish_audio" (default true) and
     * flipped by the mic button.
     */
    public boolean publishAudio;
    /**
     * Picks the AppConfig key for the app id: "appID" when true, "appIDTen" when false.
     */
    public Boolean testSdkMode = true;
    /**
     * When true, the token request asks for a duration of 120.
     */
    public Boolean testTokenMode = false;
    /**
     * Chooses the network QoS preference: smooth when true, clear otherwise.
     */
    public Boolean testVideo = false;

    /**
     * Bound to the looper of the thread that runs onCreate; it runs hidePanelRunnable, the
     * snapshot display and the delayed back press after an error.
     */
    public Handler handler;
    /**
     * Explicitly bound to the main looper; it holds reconnectTimeout so the CONNECTED case can
     * cancel it.
     */
    public Handler mainHandler;
    // the pending end of a call whose connection dropped; a reconnect drops it
    public Runnable reconnectTimeout;

    /**
     * Whiteboard container; restorePortrait hides it, and the landscape Back popup is anchored to
     * it.
     */
    public FrameLayout documentContainer;

    /**
     * Local preview canvas, created in onJoinedRoom and stored in canvases under localUid; it is
     * null until then.
     */
    public BRTCCanvas localCanvas;
    /**
     * Render canvases keyed by user id, filled by onJoinedRoom and onUserJoined; a user with an
     * entry gets startRemoteView again on rejoin.
     */
    public Map<Integer, BRTCCanvas> canvases;
    /**
     * Video tiles keyed by user id; they are read for volume bars and stream-type changes, and
     * their count is checked against the room limit of 12.
     */
    public Map<Integer, VideoItemView> videoItems;
    /**
     * Three pager pages, created in onCreate; only the first is handed to the adapter at start.
     */
    public List<VideoFragment> videoFragments;

    /**
     * True while the device is in landscape; it makes Back show the whiteboard close prompt
     * instead of leaving the call.
     */
    public boolean landscape;
    /**
     * Whiteboard close prompt, built the first time Back is pressed in landscape and reused after
     * that.
     */
    public PopupWindow clearAllTip;

    /**
     * Overlay window shown when the activity stops during screen sharing; onResume and onDestroy
     * dismiss it.
     */
    public FloatingView floatingView;

    public ViewGroup topPanel;
    public ViewGroup bottomPanel;

    public ImageView publishAudioIcon;
    public ImageView publishVideoIcon;
    public ImageView loudspeakerIcon;
    public TextView publishAudioText;
    public TextView publishVideoText;

    /**
     * Page indicator dots, one for each of the three video pages.
     */
    public ImageView[] pointViews;

    public TextView roomIdText;

    public ViewPager videoPager;
    public FragmentManager fragmentManager;
    public CanvasPagerAdapter pagerAdapter;

    public AlertDialog exitDialog;

    public ViewGroup apiTestLayout;

    //流控、闪光灯开关
    public SwitchCompat smoothSwitch;
    public SwitchCompat flashlightSwitch;
    public ImageView screenShowIcon;
    public EditText zoomInput;
    public SeekBar speakerVolumeSeekBar;
    public SeekBar micVolumeSeekBar;
    public TextView speakerVolumeText;
    public TextView micVolumeText;

    public EditText screenShotName;

    /**
     * Paging touch slop scaled to the device density, from ViewConfiguration.
     */
    public int touchSlop;

    public LinearLayout sharingScreenLayout;
    public LinearLayout publishVideoLayout;

    /**
     * False until startLocalVideo has run; the camera button then mutes or unmutes instead of
     * starting the preview.
     */
    public boolean localVideoStarted = false;

    /**
     * Latest snapshot bitmap; the snapshot callback writes it and SnapshotShowTask, posted to
     * handler, displays it.
     */
    public Bitmap snapshot;
    /**
     * Debug overlay flags, reloaded from preferences on every onResume and read by onStatistics to
     * choose which lines to show.
     */
    public boolean debugEnabled = false;

    public boolean debugResolution = false;
    public boolean debugFps = false;
    public boolean debugUpLoss = false;
    public boolean debugDownLoss = false;
    public boolean debugRtt = false;
    public boolean debugVideoBitrate = false;
    public boolean debugAudioBitrate = false;
    public boolean debugAudioSampleRate = false;
    public boolean debugStreamType = false;
    public boolean debugJitterBufferDelay = false;
    public boolean debugCpu = false;
    public boolean debugReceivedBytes = false;
    public boolean debugSentBytes = false;
    /**
     * When true, remote users are asked for the Sub stream; when false, for the Big stream.
     */
    public boolean receiveDualStream = false;

    /**
     * Checked by onStop; when true, the floating overlay is offered as the activity leaves the
     * foreground.
     */
    public boolean screenSharing = false;
    /**
     * Tracks the wired headset state so that repeated plug or unplug broadcasts do nothing after
     * the first.
     */
    public boolean wiredHeadsetOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen, keep screen on, show over the lock screen and turn the screen on, so an
        // incoming call can be displayed from a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_calling_nvm);
        // Registers the activity so ActivityCollector.finishAll in onBackPressed closes it;
        // onDestroy removes it again.
        ActivityCollector.addActivity(this);
        mainHandler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Listens for wired headset plugs, Bluetooth headset connection changes and volume
        // changes; if registration throws, the call goes on without route tracking, and
        // onDestroy's unregister is wrapped the same way.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(headsetReceiver, intentFilter);
        } catch (Exception e) {
        }

        // Initial route is the speaker unless a wired headset is already plugged in; the Bluetooth
        // state is not read here.
        wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        loudspeakerOn = !wiredHeadsetOn;
        handler = new Handler();
        topPanel = findViewById(R.id.ll_panel_up);
        bottomPanel = findViewById(R.id.ll_panel_down);
        videoPager = findViewById(R.id.video_page);
        videoFragments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            videoFragments.add(new VideoFragment());
        }

        fragmentManager = getSupportFragmentManager();
        // The adapter starts with only the first fragment.
        pagerAdapter = new CanvasPagerAdapter(fragmentManager, Arrays.asList(videoFragments.get(0)));
        videoPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps up to two pages on each side of the current one alive, so all three
        // pages stay created while swiping.
        videoPager.setOffscreenPageLimit(2);

        pointViews = new ImageView[3];
        pointViews[0] = findViewById(R.id.point1);
        pointViews[1] = findViewById(R.id.point2);
        pointViews[2] = findViewById(R.id.point3);
        publishAudioIcon = findViewById(R.id.iv_publish_audio);
        publishVideoIcon = findViewById(R.id.iv_publish_video);
        loudspeakerIcon = findViewById(R.id.iv_loudspeaker);
        publishAudioText = findViewById(R.id.tv_publish_audio);
        publishVideoText = findViewById(R.id.tv_publish_video);
        roomIdText = findViewById(R.id.tv_room_id);

        smoothSwitch = findViewById(R.id.smooth_enable);
        flashlightSwitch = findViewById(R.id.flashlight_enable);
        screenShowIcon = findViewById(R.id.iv_screen_show);
        zoomInput = findViewById(R.id.et_zoom_input);
        screenShotName = findViewById(R.id.screen_shot_name);
        speakerVolumeSeekBar = findViewById(R.id.set_speaker_volume);
        micVolumeSeekBar = findViewById(R.id.set_mic_volume);
        speakerVolumeText = findViewById(R.id.speaker_volume);
        micVolumeText = findViewById(R.id.mic_volume);
        apiTestLayout = findViewById(R.id.ll_api_test);
        sharingScreenLayout = findViewById(R.id.ll_is_sharing_screen);
        publishVideoLayout = findViewById(R.id.ly_publish_video);

        loadingContainer = findViewById(R.id.loading_container);
        loadingSeekBar = findViewById(R.id.loading_seek_bar);
        loadingTipText = findViewById(R.id.tv_loading_tip);
        loadingSeekBar.setMax(100);

        // Built on the application context and added to the WindowManager only when
        // showFloatingWindow runs.
        floatingView = new FloatingView(getApplicationContext(), R.layout.view_floating_default);
        //设置关闭悬浮窗的点击事件
        floatingView.findViewById(R.id.iv_dismiss).setOnClickListener(new FloatingDismissClickListener(this));

        loudspeakerIcon.setImageResource(loudspeakerOn ? R.mipmap.ic_loudspeaker_normal : R.mipmap.ic_ear_normal);
        speakerVolumeSeekBar.setOnSeekBarChangeListener(new AudioPlayoutVolumeListener(this));
        micVolumeSeekBar.setOnSeekBarChangeListener(new AudioCaptureVolumeListener(this));
        smoothSwitch.setOnCheckedChangeListener(new NetworkQosSwitchListener(this));
        flashlightSwitch.setOnCheckedChangeListener(new TorchSwitchListener(this));

        loadingView = View.inflate(this, R.layout.dialog_loading, null);
        loadingImage = loadingView.findViewById(R.id.img_loading);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        loadingAnimation.setInterpolator(new LinearInterpolator()); // 插值器，表示匀速运动
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(loadingView);
        loadingDialog = builder.create();
        // Hides the panels after 2000 ms unless click() cancels and reposts this first.
        handler.postDelayed(this.hidePanelRunnable, 2000);

        documentContainer = findViewById(R.id.document_fragment_container);

        // Starting on the speaker with the media volume at 0 shows the closed-speaker icon instead
        // of the normal one.
        if (loudspeakerOn && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            loudspeakerIcon.setImageResource(R.mipmap.ic_loudspeaker_close);
        }

        Intent intent = getIntent();
        int flag = intent.getIntExtra("flag", 0);
        // A positive "flag" extra selects that pager page at start.
        if (flag > 0) {
            videoPager.setCurrentItem(flag);
        }

        ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
        touchSlop = configuration.getScaledPagingTouchSlop();

        roomId = intent.getStringExtra("roomId");
        roomIdText.setText(roomId);

        // For example, a "username" extra of 12 gives a localUid of 120; the snapshot button uses
        // the same "append 0" mapping.
        localUid = intent.getIntExtra("username", 0) * 10;
        intent.getBooleanExtra("is_create", true);
        testSdkMode = intent.getBooleanExtra("testSdkMode", true);
        testTokenMode = intent.getBooleanExtra("testTokenMode", false);
        testVideo = intent.getBooleanExtra("testVideo", false);
        configPrefs = getSharedPreferences("brtc_config", MODE_PRIVATE);
        SharedPreferences prefs = getSharedPreferences("brtc_config", MODE_PRIVATE);
        // 默认使用测试环境
        prefs.getString("appMode", "test");
        // A non-empty "appID" extra overrides the configured value, and the result is also given
        // to BRTMRoom.
        appId = AppConfig.getString(CallingNvMActivity.this, testSdkMode ? "appID" : "appIDTen");
        if (!TextUtils.isEmpty(intent.getStringExtra("appID"))) {
            appId = intent.getStringExtra("appID");
        }
        BRTMRoom.setAppId(appId);
        receiveDualStream = prefs.getBoolean("receive_dual_stream", false);

        // Both publish flags default to true when the preferences have no value, and the button
        // icons, texts and colours below are set from them.
        publishAudio = prefs.getBoolean("publish_audio", true);
        publishVideo = prefs.getBoolean("publish_video", true);

        publishAudioIcon.setImageResource(publishAudio ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
        publishAudioText.setText(publishAudio ? R.string.calling_audio_mute : R.string.calling_audio_un_mute);
        publishAudioText.setTextColor(publishAudio ? getColor(R.color.black) : getColor(R.color.tv_stop_share));
        publishVideoIcon.setImageResource(publishVideo ? R.mipmap.ic_camera_normal : R.mipmap.ic_camera_close);
        publishVideoText.setTextColor(publishVideo ? getColor(R.color.black) : getColor(R.color.tv_stop_share));
        publishVideoText.setText(publishVideo ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);

        //添加分页指示器
        videoPager.addOnPageChangeListener(new VideoPageChangeListener(this));

        // Handles touches on the pager, using touchSlop from above.
        videoPager.setOnTouchListener(new VideoSwipeTouchListener(this));

        videoItems = new HashMap<>();
        canvases = new HashMap<>();
        //创建BRTCEngine
        rtcEngine = BRTC.sharedInstance();
        rtcEngine.setEventHandler(eventHandler);
        //是否打开智能流控
        if (testVideo) {
            rtcEngine.setNetworkQosParam(new Constant.BRTCNetworkQosParam(Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth, 1));
        } else {
            rtcEngine.setNetworkQosParam(new Constant.BRTCNetworkQosParam(Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear, 1));
        }

        // Writes "kDeployType" to the "brtc" preferences. When the AppConfig mode is "test", a
        // stored appMode of "test" gives 2, "beta" gives 1 and any other value gives 0; outside
        // test mode it is always 0.
        SharedPreferences.Editor editor = getSharedPreferences("brtc", MODE_PRIVATE).edit();
        if (AppConfig.getString(CallingNvMActivity.this, "appMode").equals("test")) {
            String appMode = configPrefs.getString("appMode", "test");
            int deployType = 1;
            if (appMode.equals("test")) {
                deployType = 2;
            } else if (!appMode.equals("beta")) {
                deployType = 0;
            }
            editor.putInt("kDeployType", deployType);
        } else {
            editor.putInt("kDeployType", 0);
        }
        editor.apply();

        // Marks setup as a third done; onJoinedRoom completes the bar.
        loadingSeekBar.setProgress(33);
        JoinRoomCallback callback = new JoinRoomCallback(this);

        // Token request body with user_id, room_id and app_id, plus duration 120 when
        // testTokenMode is on.
        JsonObject jsonObject = new JsonObject();
        Log.d("DeBugByCC", ".(): APP_ID " + appId);
        jsonObject.addProperty("user_id", localUid);
        jsonObject.addProperty("room_id", roomId);
        jsonObject.addProperty("app_id", appId);
        // 传一个token有效期给后端
        if (testTokenMode) {
            jsonObject.addProperty("duration", 120);
        }
        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.disableHtmlEscaping();

        String message = jsonBuilder.create().toJson(jsonObject);
        Log.d("DeBugByCC", ".(): url " + configPrefs.getString("finalUrl", AppConfig.getString(CallingNvMActivity.this, "appUrl")) + "/api/auth/service/token");
        // POST to the stored "finalUrl" (default: AppConfig "appUrl") plus the token path, with
        // 3000 passed as the request's timeout argument; TokenResponseHandler receives the reply
        // together with the join callback.
        HttpRequest request = new HttpRequest(HttpRequest.Method.POST, configPrefs.getString("finalUrl", AppConfig.getString(CallingNvMActivity.this, "appUrl")) + "/api/auth/service/token", message, new TokenResponseHandler(CallingNvMActivity.this, callback), 3000);
        request.contentType = "application/json";
        // An unset "Utoken" makes the header just "Bearer " followed by nothing.
        String authorization = "Bearer " + configPrefs.getString("Utoken", "");
        request.authorization = authorization;
        request.send();
        rtcEngine.setLogLevel(Constant.BRTCLogLevel.BRTCLogLevelDebug);
        // Engine logs go to a brtcLog directory under the app's external files directory, at debug
        // level.
        rtcEngine.setLogPath(this.getExternalFilesDir(null).getAbsolutePath() + "/brtcLog", 10485760, Constant.BRTCLogLevel.BRTCLogLevelDebug);
        // File logging runs for the life of the activity; onDestroy stops it.
        BJFileLog.start(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Cleanup here covers the collector, the receiver, the popup, the overlay and the file
        // log; leaving the room is done by onBackPressed and the engine is destroyed in
        // onLeaveRoom.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        try {
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        }
        if (clearAllTip != null) {
            clearAllTip.dismiss();
        }
        if (floatingView != null && floatingView.isShown()) {
            floatingView.dismiss();
        }
        BJFileLog.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (callState == null) {
            Log.d(TAG, "CallingActivity.onDestroy(): Your app was terminated");
        }
        callState = "Available";

        // Reloaded on every resume, so values changed while another screen was in front apply as
        // soon as the call screen returns.
        debugEnabled = configPrefs.getBoolean("is_debug", false);
        debugResolution = configPrefs.getBoolean("debug_videoResolution", true);
        debugFps = configPrefs.getBoolean("debug_fps", true);
        debugUpLoss = configPrefs.getBoolean("debug_upLoss", true);
        debugDownLoss = configPrefs.getBoolean("debug_downLoss", true);
        debugRtt = configPrefs.getBoolean("debug_rtt", true);
        debugVideoBitrate = configPrefs.getBoolean("debug_videoBitrate", true);
        debugAudioBitrate = configPrefs.getBoolean("debug_audioBitrate", false);
        debugAudioSampleRate = configPrefs.getBoolean("debug_audioSampleRate", false);
        debugStreamType = configPrefs.getBoolean("debug_streamType", false);
        debugJitterBufferDelay = configPrefs.getBoolean("debug_jitterBufferDelay", false);
        debugCpu = configPrefs.getBoolean("debug_cpu", false);
        debugReceivedBytes = configPrefs.getBoolean("debug_receivedBytes", true);
        debugSentBytes = configPrefs.getBoolean("debug_sentBytes", true);
        receiveDualStream = configPrefs.getBoolean("receive_dual_stream", false);

        // Applies the current dual-stream choice to every remote user that has a tile; the local
        // user is skipped because it has no remote stream.
        if (rtcEngine != null && videoItems != null) {
            for (int userId : videoItems.keySet()) {
                if (userId != localUid) {
                    rtcEngine.setRemoteVideoStreamType(userId, receiveDualStream ? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub : Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                }
            }
        }
        if (rtcEngine != null && configPrefs != null) {
            // Mirroring is reapplied on each resume from "local_mirror" (default false).
            rtcEngine.setLocalViewMirror(configPrefs.getBoolean("local_mirror", false));
        }
        // The overlay only belongs to the background state, so it is removed once the call screen
        // is visible again.
        if (floatingView != null && floatingView.isShown()) {
            floatingView.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only while the screen is shared; without overlay permission the user is sent to grant it
        // and onActivityResult (request 1234) retries.
        if (screenSharing) {
            // The permission check runs only on API levels above N; on lower levels the overlay is
            // shown directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            } else {
                showFloatingWindow();
            }
        }
    }

    /**
     * Adds the overlay once: the attached flag skips addView on later calls, and nothing happens
     * while the view is shown or the engine is null.
     */
    public final void showFloatingWindow() {
        if (floatingView != null && !floatingView.isShown() && rtcEngine != null) {
            FloatingView view = floatingView;
            if (!view.attached) {
                view.windowManager = (WindowManager) view.context.getSystemService(Context.WINDOW_SERVICE);
                int sdkInt = Build.VERSION.SDK_INT;
                // Window type by API level: O and above use the application overlay type, levels
                // above N use the phone type, and older levels use the toast type.
                int type = sdkInt >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : sdkInt > Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
                view.windowParams = params;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // This assignment replaces the one before it, so the overlay is not focusable and
                // is told about touches outside it, leaving key input to whatever is underneath.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                // Full-width strip sized to its content, pinned to the top of the screen, with a
                // translucent pixel format.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.TRANSLUCENT;
                params.gravity = Gravity.TOP;
                view.windowManager.addView(view, params);
            }
            view.attached = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 matches the request made in onStop; the permission is checked again because the
        // user may come back without granting it.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
                // The toast asks the user to turn on the overlay permission under Settings,
                // Permission settings.
                Toast.makeText(this.getApplicationContext(), "请在设置-权限设置里打开悬浮窗权限", Toast.LENGTH_SHORT).show();
            } else {
                showFloatingWindow();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the flag changes here; orientation-specific layout is handled by restorePortrait
        // and the page code.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
    }

    /**
     * Forces portrait, lays the current page out full-size with all canvases, hides the whiteboard
     * and closes its prompt.
     */
    public final void restorePortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        landscape = false;
        videoFragments.get(currentPage).layoutFull(rtcEngine, canvases, localUid);
        documentContainer.setVisibility(View.GONE);
        if (clearAllTip != null) {
            clearAllTip.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back asks whether to close the whiteboard; in portrait it ends the call.
        if (landscape) {
            if (clearAllTip == null) {
                clearAllTip = new PopupWindow(this);
                clearAllTip.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                clearAllTip.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                clearAllTip.setContentView(LayoutInflater.from(CallingNvMActivity.this).inflate(R.layout.white_board_clear_all_tip, null));
                clearAllTip.setOutsideTouchable(true);
                // Cancel dismisses the popup and the delete button, relabelled "close whiteboard",
                // closes it; btn_middle is looked up but given no listener here.
                Button button0 = clearAllTip.getContentView().findViewById(R.id.btn_cancel);
                Button button1 = clearAllTip.getContentView().findViewById(R.id.btn_middle);
                Button button2 = clearAllTip.getContentView().findViewById(R.id.btn_delete);
                TextView tipText = clearAllTip.getContentView().findViewById(R.id.tv_tip_text);
                button2.setText("关闭白板");
                button2.setOnClickListener(new WhiteboardCloseClickListener(this));
                tipText.setText("确认关闭白板吗？");
                button0.setOnClickListener(new DismissButtonListener(this));
            }
            // Shown centred over the whiteboard container every time, whether the popup was just
            // built or reused.
            clearAllTip.showAtLocation(documentContainer, Gravity.CENTER, 0, 0);
        } else {
            // Local and remote streams are all muted before leaveRoom; onLeaveRoom then tears the
            // engine down.
            if (rtcEngine != null) {
                rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteLocalAudioStream(true);
                rtcEngine.muteAllRemoteVideoStreams(true);
                rtcEngine.muteAllRemoteAudioStreams(true);
                rtcEngine.leaveRoom();
            }
            // Closes every activity registered with ActivityCollector, not just this one.
            ActivityCollector.finishAll();
        }
    }

    public void click(View v) {
        // Cancelling and reposting at the end means the panels hide two seconds after the last
        // tap, whichever button was pressed.
        handler.removeCallbacks(this.hidePanelRunnable);
        switch (v.getId()) {
            case R.id.iv_loudspeaker:
                setLoudspeaker(!loudspeakerOn);
                break;
            case R.id.iv_switch_camera:
                rtcEngine.switchCamera();
                break;
            case R.id.ly_publish_audio:
                // Mutes using the value before the flip, then enables capture with the value after
                // it; for example, true mutes the stream, publishAudio becomes false and capture
                // is disabled.
                if (localUid != 0) {
                    rtcEngine.muteLocalAudioStream(publishAudio);
                    publishAudio = !publishAudio;
                    rtcEngine.enableLocalAudio(publishAudio);
                    publishAudioIcon.setImageResource(publishAudio ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
                    publishAudioText.setText(publishAudio ? R.string.calling_audio_mute : R.string.calling_audio_un_mute);
                    publishAudioText.setTextColor(publishAudio ? getColor(R.color.black) : getColor(R.color.tv_stop_share));

                    // Updates the local tile's microphone state on the UI thread.
                    runOnUiThread(new AudioEnableTask(this, localUid, publishAudio));
                }
                break;
            case R.id.ly_publish_video:
                if (localUid != 0) {
                    // The first press starts the preview, which also unmutes; later presses mute
                    // when publishing and unmute when not, using the value before the flip.
                    if (!localVideoStarted) {
                        startLocalVideo();
                    } else {
                        rtcEngine.muteLocalVideoStream(publishVideo);
                    }
                    // Example: with "publish_video" off, publishVideo starts false, so the first
                    // press calls startLocalVideo and publishVideo becomes true.
                    publishVideo = !publishVideo;
                    runOnUiThread(new VideoItemEnableTask(this, localUid, publishVideo));
                    publishVideoIcon.setImageResource(publishVideo ? R.mipmap.ic_camera_normal : R.mipmap.ic_camera_close);
                    publishVideoText.setText(publishVideo ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
                    publishVideoText.setTextColor(publishVideo ? getColor(R.color.black) : getColor(R.color.tv_stop_share));
                }
                break;
            case R.id.tv_room_id:
                // The API test panel is offered only when AppConfig "appMode" is "test"; closing
                // it refreshes both volume bars and labels from the engine.
                if (AppConfig.getString(this, "appMode").equals("test")) {
                    if (apiTestLayout.getVisibility() == View.VISIBLE) {
                        apiTestLayout.setVisibility(View.GONE);
                        //更新音量
                        micVolumeSeekBar.setProgress(rtcEngine.getAudioCaptureVolume());
                        micVolumeText.setText(String.valueOf(rtcEngine.getAudioCaptureVolume()));
                        speakerVolumeSeekBar.setProgress(rtcEngine.getAudioPlayoutVolume());
                        speakerVolumeText.setText(String.valueOf(rtcEngine.getAudioPlayoutVolume()));
                    } else {
                        apiTestLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_screen_shot:
                // The typed text gets "0" appended to turn a user number into a uid, matching
                // localUid; for example, "7" snapshots uid 70 and empty text gives uid 0.
                String file = screenShotName.getText().toString();
                if (file != null) {
                    rtcEngine.snapShotVideo(Integer.valueOf(file + "0"), new IBRTCEventHandler.BRTCSnapShotListener() {
                        @Override
                        public void onSnapShotVideo(int uid, Bitmap bitmap) {
                            // The callback's thread is not fixed here, so the bitmap is stored and
                            // its display is posted to handler.
                            snapshot = bitmap;
                            handler.post(new SnapshotShowTask(CallingNvMActivity.this));
                        }
                    });
                }
                break;
            case R.id.btn_set_zoom:
                String value = zoomInput.getText().toString();
                // Zoom is applied only for non-empty input on a camera that supports it, and the
                // text is read as an integer level.
                if (!TextUtils.isEmpty(value) && rtcEngine.isCameraZoomSupported()) {
                    rtcEngine.setZoom(Integer.valueOf(value));
                }
                break;
            case R.id.ly_set_in_room:
                // 跳转去调试页
                startActivity(new Intent(getApplicationContext(), SetInRoomActivity.class));
                break;
            case R.id.tv_stop_share:
                if (rtcEngine != null) {
                    // The UI is not changed here; the engine reports the stop through
                    // onScreenCaptureStopped, which posts StopScreenShareTask.
                    rtcEngine.stopScreenCapture();
                }
                break;
        }
        handler.postDelayed(this.hidePanelRunnable, 2000);
    }

    /**
     * Keeps the speaker icon and route in step with wired and Bluetooth headsets and with media
     * volume changes.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_HEADSET_PLUG)) {
                //拔出耳机
                if (intent.hasExtra("state") && intent.getIntExtra("state", 2) == 0) {
                    if (wiredHeadsetOn) {
                        loudspeakerIcon.setEnabled(true);
                        //扬声器
                        setLoudspeaker(true);
                        // Toggled only after a real change, so a repeated unplug broadcast does
                        // nothing.
                        wiredHeadsetOn = !wiredHeadsetOn;
                    }
                } else if (intent.hasExtra("state") && intent.getIntExtra("state", 2) == 1) {
                    //插入耳机
                    if (!wiredHeadsetOn) {
                        //听筒
                        loudspeakerIcon.setImageResource(R.mipmap.ic_ear_normal);
                        // On plug-in only the icon changes and is disabled; setLoudspeaker is not
                        // called, so loudspeakerOn keeps its value.
                        loudspeakerIcon.setEnabled(false);
                        wiredHeadsetOn = !wiredHeadsetOn;
                    }
                }
            } else if (TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // Unlike the wired case there is no stored flag, so each disconnect broadcast
                // calls setLoudspeaker(true) again.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (state == BluetoothHeadset.STATE_CONNECTED) { //蓝牙耳机连接上
                    //听筒
                    loudspeakerIcon.setImageResource(R.mipmap.ic_ear_normal);
                    loudspeakerIcon.setEnabled(false);
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) { //蓝牙耳机断开连接
                    //扬声器
                    loudspeakerIcon.setEnabled(true);
                    setLoudspeaker(true);
                }
            //是否开启扬声器播放
            } else if (loudspeakerOn && TextUtils.equals(action, "android.media.VOLUME_CHANGED_ACTION")
                && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    loudspeakerIcon.setImageResource(R.mipmap.ic_loudspeaker_close);
                } else {
                    loudspeakerIcon.setImageResource(R.mipmap.ic_loudspeaker_normal);
                }
            }
        }
    };



    /**
     * Takes a View so a layout onClick can call it; the positive button goes to
     * ExitDialogConfirmListener and the negative one dismisses.
     */
    public void showExitAlertDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定结束当前会议么?")
                .setPositiveButton("确定", new ExitDialogConfirmListener(this))
                .setNegativeButton("取消", new DismissDialogListener(this));
        exitDialog = builder.create();
        exitDialog.show();
    }

    public final void startLocalVideo() {
        // Encoder defaults are 640x360 at 15 fps with a bit rate of 400 when the preferences have
        // no values.
        int resolutionWidth = configPrefs.getInt("resolution_width", 640);
        int resolutionHeight = configPrefs.getInt("resolution_height", 360);
        int fps = configPrefs.getInt("fps", 15);
        int bitrate = configPrefs.getInt("bit_rate", 400);
        BRTCSendVideoConfig config = new BRTCSendVideoConfig(resolutionWidth, resolutionHeight, fps, bitrate, BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO);
        rtcEngine.setVideoEncoderConfiguration(config);
        // With "publish_dual_stream" set, a second 320x180, 15 fps, 100 bit-rate stream is also
        // encoded for receivers that ask for the Sub stream.
        if (configPrefs.getBoolean("publish_dual_stream", false)) {
            BRTCSendVideoConfig smallConfig = new BRTCSendVideoConfig(320, 180, 15, 100, BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO);
            rtcEngine.enableEncSmallVideoStream(true, smallConfig);
        }
        // Before onJoinedRoom, localCanvas is still null here.
        rtcEngine.startLocalPreview(localCanvas);
        // the mirror applies to the engine's local canvas, which startLocalPreview gives it
        rtcEngine.setLocalViewMirror(configPrefs.getBoolean("local_mirror", false));
        rtcEngine.muteLocalVideoStream(false);
        // Set last, so the camera button switches to mute and unmute from now on.
        localVideoStarted = true;
    }

    /**
     * 音视频事件回调
     */
    public final RoomEventHandler eventHandler = new RoomEventHandler();

    /**
     * Receives engine callbacks and mostly hands UI changes to runOnUiThread as task objects built
     * with this handler or the activity.
     */
    public class RoomEventHandler extends BRTCEventHandler {
        /**
         * Gives tasks built with this handler access to the outer activity.
         */
        public final CallingNvMActivity activity = CallingNvMActivity.this;

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "VideoActivity.onError(): errorCode:" + errorCode);
            BJFileLog.d(CallingNvMActivity.class, "brtc onError errorCode=" + errorCode);

            // Logged to logcat and the file log first, then shown by ErrorNoticeTask on the UI
            // thread.
            CallingNvMActivity.this.runOnUiThread(new ErrorNoticeTask(errorCode));
        }

        /**
         * Turns an error code into a Chinese message, shows it as a toast, and for fatal codes
         * also shows it on the loading screen and backs out.
         */
        public class ErrorNoticeTask implements Runnable {
            public final RoomEventHandler roomEventHandler = RoomEventHandler.this;
            public final int errorCode;

            public ErrorNoticeTask(int errorCode) {
                this.errorCode = errorCode;
            }

            @Override
            public void run() {
                String msg;
                switch (errorCode) {
                    case Constant.ErrorCode.BRTC_ERROR_INVALID_USER_TOKEN:
                        msg = "无效的用户 Token";
                        break;
                    case Constant.ErrorCode.BRTC_ERROR_INVALID_APPID:
                        msg = "无效的 APP ID";
                        break;
                    case Constant.ErrorCode.BRTC_ERROR_INVALID_USER:
                        msg = "无效的用户数据";
                        break;
                    case Constant.ErrorCode.BRTC_ERROR_JOIN_ROOM_FAILED:
                        msg = "加入房间失败";
                        break;
                    case Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_VIDEO_PERMISSION:
                        msg = "没有视频推流权限";
                        break;
                    case Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_AUDIO_PERMISSION:
                        msg = "没有音频推流权限";
                        break;
                    // This code has no named constant and is matched literally.
                    case -3000:
                        msg = "错误的 IBRTCEventHandler";
                        break;
                    default:
                        msg = "未知错误";
                        break;
                }
                Toast.makeText(CallingNvMActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Unknown and permission errors only toast; any other code, such as an invalid app
                // id, turns the loading tip red and runs BackPressRunnable after 2000 ms.
                if (errorCode != Constant.ErrorCode.BRTC_ERROR_UNKNOWN &&
                        errorCode != Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_VIDEO_PERMISSION &&
                        errorCode != Constant.ErrorCode.BRTC_ERROR_PURVIEW_NO_AUDIO_PERMISSION) {
                    loadingTipText.setText("进入房间失败：" + msg);
                    loadingTipText.setTextColor(Color.RED);
                    handler.postDelayed(new BackPressRunnable(this), 2000);
                }

            }
        }

        /**
         * @param userId    用户标识
         * @param available 画面是否开启
         */
        @Override
        public void onUserVideoAvailable(int userId, boolean available) {
            Log.d(TAG, "CallingActivity.onUserVideoAvailable(): [uid, available] " + userId + "  " + available);

            // Unsubscribes from a user's video when it becomes unavailable and subscribes again
            // when it returns; the stream type is reapplied every time from receiveDualStream.
            rtcEngine.muteRemoteVideoStream(userId, !available);
            runOnUiThread(new VideoItemEnableTask(CallingNvMActivity.this, userId, available));
            rtcEngine.setRemoteVideoStreamType(userId, receiveDualStream ? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub : Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        }

        /**
         * @param userId    用户标识
         * @param available 声音是否开启
         */
        @Override
        public void onUserAudioAvailable(int userId, boolean available) {
            Log.d(TAG, "CallingActivity.onUserAudioAvailable(): [uid, available] " + userId + "  " + available);
            // Follows the remote user's audio the same way and updates that user's tile on the UI
            // thread.
            rtcEngine.muteRemoteAudioStream(userId, !available);
            runOnUiThread(new AudioEnableTask(CallingNvMActivity.this, userId, available));
        }

        @Override
        public void onFirstVideoFrameRendered(int userId, int streamType, int frameCount) {
            // Only logs; rendering needs no action here.
            super.onFirstVideoFrameRendered(userId, streamType, frameCount);
            Log.d(TAG, "CallingActivity.onFirstVideoFrameRendered(): [uid, available] " + userId);

        }

        @Override
        public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) {
            Log.d(TAG, "onJoinedRoom uid=" + userId);
            BJFileLog.d(CallingNvMActivity.class, "brtc onJoinedRoom roomId=" + roomId + ", uid=" + userId);
            // The local canvas is created only now and stored under localUid, not under the userId
            // argument.
            localCanvas = rtcEngine.createCanvas(getApplicationContext());
            localCanvas.setRenderMode(Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
            canvases.put(localUid, localCanvas);
            rtcEngine.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
            rtcEngine.enableLocalAudio(true);
            // Asks the engine for volume reports every 300, delivered to onUserVoiceVolume and
            // drawn on the tiles.
            rtcEngine.enableAudioVolumeEvaluation(300);
            // Video starts only if publishing is on; otherwise it waits for the camera button, and
            // audio is muted to match publishAudio.
            if (publishVideo) {
                startLocalVideo();
            }
            rtcEngine.muteLocalAudioStream(!publishAudio);
            // Attaches the local canvas and sets the local tile's video and audio state, in that
            // order, on the UI thread.
            runOnUiThread(new StreamCanvasAttacher(CallingNvMActivity.this, localCanvas, localUid));
            runOnUiThread(new VideoItemEnableTask(CallingNvMActivity.this, localUid, publishVideo));
            runOnUiThread(new AudioEnableTask(CallingNvMActivity.this, localUid, publishAudio));
            // Join complete: the bar is filled and the loading cover is hidden.
            loadingSeekBar.setProgress(100);
            loadingContainer.setVisibility(View.GONE);
        }

        /**
         * @param userId 新加入成员userId
         */
        @Override
        public void onUserJoined(String roomId, int userId) {
            Log.d(TAG, "CallingActivity.onUserJoined(): 用户" + userId + "加入房间");
            BJFileLog.d(CallingNvMActivity.class, "brtc onUserJoined roomId=" + roomId + ", uid=" + userId);
            // 12 tracked video items (three pages of four) count as a full room; the joining user
            // gets no canvas.
            if (videoItems.size() >= 12) {
                runOnUiThread(new RoomFullTask(this));
                BJFileLog.d(CallingNvMActivity.class, "brtc onUserJoined roomId=" + roomId + ", uid=" + userId + ", 房间人数已达上限");
                return;
            }
            // A canvas is made only for a nonzero id with no entry yet; a user who leaves and
            // rejoins keeps the old canvas.
            if (canvases.get(userId) == null && userId != 0 ) {
                BRTCCanvas canvas = rtcEngine.createCanvas(CallingNvMActivity.this.getApplicationContext());
                canvas.setRenderMode(Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                canvases.put(userId, canvas);
                runOnUiThread(new StreamCanvasAttacher(CallingNvMActivity.this, canvas, userId));
            }
            // Runs for new and returning users alike, so a rejoin restarts the remote view on the
            // stored canvas.
            if (canvases.containsKey(userId)) {
                rtcEngine.setRemoteRenderMode(userId, Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                rtcEngine.startRemoteView(userId, canvases.get(userId));
            }
        }

        /**
         * @param userId 离开成员 userId
         * @param reason 离开原因
         */
        @Override
        public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {
            Log.d(TAG, "CallingActivity.onUserLeave(): 用户" + userId + "离开房间");
            BJFileLog.d(CallingNvMActivity.class, "brtc onUserLeave roomId=" + roomId + ", uid=" + userId);
            // Stops rendering first, then removes the user's tile on the UI thread.
            rtcEngine.stopRemoteView(userId);
            runOnUiThread(new StreamCanvasRemover(CallingNvMActivity.this, userId));
        }

        /**
         * @param userId 被踢成员 userId
         */
        @Override
        public void onEvicted(String roomId, int userId) {
            Log.d(TAG, "CallingActivity.onEvicted(): 用户" + userId + "被踢出房间 " + roomId);
            // Being evicted ourselves goes to KickedOutTask; another user is removed only when any
            // tiles exist.
            if (userId == localUid) {
                runOnUiThread(new KickedOutTask(this));
            } else if (videoItems.size() > 0) {
                rtcEngine.stopRemoteView(userId);
                runOnUiThread(new StreamCanvasRemover(CallingNvMActivity.this, userId));
            }
        }

        /**
         * @param roomId 房间号
         */
        @Override
        public void onRoomClosed(String roomId) {
            Log.d(TAG, "VideoActivity.onRoomClosed(): [roomId]: " + roomId);
            // The room was closed for everyone; RoomDissolvedTask handles it on the UI thread.
            runOnUiThread(new RoomDissolvedTask(this));
        }

        /**
         * @param totalVolume 麦克风音量大小
         */
        @Override
        public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> userVolumes, int totalVolume) {
            // User ids arrive as strings and are parsed to int; users without a tile are skipped.
            for (BRTCVolumeInfo info : userVolumes) {
                if (videoItems.get(Integer.parseInt(info.userId)) != null) {
                    videoItems.get(Integer.parseInt(info.userId)).setMicAudioVolume(info.volume);
                }
            }
        }

        /**
         * 房间状态回调
         *
         * @param state 连接状态
         */
        @Override
        public void onConnectionChangedToState(final int state) {
            Log.d(TAG, "VideoActivity.onConnectionChangedToState(): [state] " + state);
            // Switched to the UI thread and ignored once the activity is destroyed, because it
            // shows dialogs and may press Back.
            CallingNvMActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CallingNvMActivity.this.isDestroyed()) {
                        return;
                    }
                    switch (state) {
                        // States 0, 3 and 4 show the reconnecting dialog once; if the activity is
                        // still alive after 10 seconds, the dialog is closed with a failure toast
                        // and Back is triggered. State 2 hides the dialog and drops that timeout.
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_DISCONNECTED:
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_RECONNECTING:
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_FAILED:
                            // The isShowing guard stops repeated bad states from stacking dialogs
                            // or timeouts while one is already pending.
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                                loadingImage.startAnimation(loadingAnimation);
                                Timer timer = new Timer();
                                mainHandler.postDelayed(reconnectTimeout = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The destroyed check runs again because the activity may
                                        // have been closed during the 10000 ms wait.
                                        if (!CallingNvMActivity.this.isDestroyed()) {
                                            Toast.makeText(CallingNvMActivity.this, "连接失败, 请重新登录", Toast.LENGTH_LONG).show();
                                            loadingImage.clearAnimation();
                                            loadingDialog.dismiss();
                                            if (!CallingNvMActivity.this.isDestroyed()) {
                                                onBackPressed();
                                            }
                                        }
                                    }
                                }, 10000);
                            }
                            break;
                        case Constant.BRTCConnectionStateType.BRTC_CONNECTION_STATE_CONNECTED:
                            // Only a shown dialog has a timeout pending, so the timeout is
                            // cancelled before the dialog is closed.
                            if (loadingDialog.isShowing()) {
                                mainHandler.removeCallbacks(reconnectTimeout);
                                loadingImage.clearAnimation();
                                loadingDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onStatistics(BRTCStatistics statistics) {
            Log.d("onStatistics", "VideoActivity.onStatistics(): brtcStatistics:" + statistics.toString());
            super.onStatistics(statistics);

            // Lines are added in a fixed order, only for the enabled flags; for example, with only
            // rtt and fps enabled: "rtt : 40 ms\nframeRate : 15\n".
            String desc = "";
            if (debugCpu) {
                desc += "appCpu : " + statistics.appCpu + " %\n";
            }
            if (debugRtt) {
                desc += "rtt : " + statistics.rtt + " ms\n";
            }
            if (debugUpLoss) {
                desc += "upLoss : " + statistics.upLoss + " %\n";
            }
            if (debugDownLoss) {
                desc += "downLoss : " + statistics.downLoss + " %\n";
            }
            if (debugSentBytes) {
                desc += "sendBytes : " + statistics.sendBytes + " B\n";
            }
            if (debugReceivedBytes) {
                desc += "receiveBytes : " + statistics.receiveBytes + " B\n";
            }
            ArrayList<BRTCStatistics.BRTCLocalStatistics> localArray = statistics.localArray;
            ArrayList<BRTCStatistics.BRTCRemoteStatistics> remoteArray = statistics.remoteArray;
            for (BRTCStatistics.BRTCLocalStatistics localStatistics : localArray) {
                // Only the first local entry with streamType 0 is read, and the loop then stops;
                // other local entries are ignored.
                if (localStatistics.streamType == 0) {
                    if (debugResolution) {
                        desc += "videoResolution : " + localStatistics.width + "*" + localStatistics.height + "\n";
                    }
                    if (debugFps) {
                        desc += "frameRate : " + localStatistics.frameRate + "\n";
                    }
                    if (debugVideoBitrate) {
                        desc += "videoBitrate : " + localStatistics.videoBitrate + " Kbps\n";
                    }
                    if (debugAudioBitrate) {
                        desc += "audioBitrate : " + localStatistics.audioBitrate + " Kbps\n";
                    }
                    if (debugAudioSampleRate) {
                        desc += "audioSampleRate : " + localStatistics.audioSampleRate + " Hz\n";
                    }
                    break;
                }

            }
            // The remote statistics are passed unfiltered to StatisticsTask together with the
            // built text.
            runOnUiThread(new StatisticsTask(this, desc, remoteArray));
        }

        @Override
        public void onLeaveRoom(Constant.BRTCUserOfflineReason brtcUserOfflineReason) {
            Log.d(TAG, "VideoActivity.onLeaveRoom(): brtcUserOfflineReason: " + brtcUserOfflineReason);
            // Clears the handler before destroying the engine, so no further callbacks reach this
            // activity.
            if (rtcEngine != null) {
                rtcEngine.setEventHandler(null);
                BRTC.destroy();
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            // The four screen-capture states each map to a UI task, so the screen-sharing layout
            // follows the engine's reports.
            runOnUiThread(new ScreenShareStarter(this));
        }

        @Override
        public void onScreenCapturePaused() {
            runOnUiThread(new PauseScreenShareTask(this));
        }

        @Override
        public void onScreenCaptureResumed() {
            runOnUiThread(new RestoreScreenShareTask(this));
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            runOnUiThread(new StopScreenShareTask(this));
        }
    }

    /**
     * Hides the top panel and slides the bottom panel down by 48 dp using a negative margin; at
     * density 3 that is 48 * 3 + 0.5 = 144.5, cast to 144 px.
     */
    public Runnable hidePanelRunnable = new Runnable() {
        @Override
        public void run() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            if (panelVisible) {
                topPanel.setVisibility(View.GONE);
                params.setMargins(0, 0, 0, -(int) (48 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f));
                bottomPanel.setLayoutParams(params);
                // Runs only while the panels are visible and then clears the flag, so running it
                // again changes nothing.
                panelVisible = !panelVisible;
            }
        }
    };

    /**
     * True while the top and bottom panels are on screen.
     */
    public boolean panelVisible = true;

    /**
     * Sets the engine's audio route and the icon; on the speaker the icon uses the engine playout
     * volume, while the receiver uses the system music volume.
     */
    public final void setLoudspeaker(boolean loudspeaker) {
        loudspeakerOn = loudspeaker;
        if (loudspeakerOn) {
            rtcEngine.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeSpeakerphone);
            if (rtcEngine.getAudioPlayoutVolume() == 0) {
                loudspeakerIcon.setImageResource(R.mipmap.ic_loudspeaker_close);
            } else {
                loudspeakerIcon.setImageResource(R.mipmap.ic_loudspeaker_normal);
            }
        } else {
            rtcEngine.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeEarpiece);
            loudspeakerIcon.setImageResource(R.mipmap.ic_ear_normal);
        }
    }
}
