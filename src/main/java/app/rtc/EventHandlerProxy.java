package app.rtc;

import android.os.Handler;

import java.util.ArrayList;

import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * Reposts every engine callback onto handler's thread so the target runs there. Nothing is posted
 * while handler or target is null, and arguments are passed through unchanged, so mutable ones
 * such as lists may change before delivery.
 */
public class EventHandlerProxy implements IBRTCEventHandler {
    public Handler handler;
    public IBRTCEventHandler target;

    public EventHandlerProxy(Handler handler, IBRTCEventHandler target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    public void firstRemoteAudioFrameDecoded(final int i) {
        // target is read again when the task runs, not when it was posted; a target set to null in
        // between is skipped.
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.firstRemoteAudioFrameDecoded(i);
                    }
                }
            });
        }
    }

    @Override
    public void firstRemoteVideoFrameDecoded(final int uid, final int width, final int height) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.firstRemoteVideoFrameDecoded(uid, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionChangedToState(final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onConnectionChangedToState(i);
                    }
                }
            });
        }
    }

    @Override
    public void onError(final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onError(i);
                    }
                }
            });
        }
    }

    @Override
    public void onEvicted(final String s, final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onEvicted(s, i);
                    }
                }
            });
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onFirstRemoteAudioFrame(i);
                    }
                }
            });
        }
    }

    @Override
    public void onFirstVideoFrameRendered(final int uid, final int width, final int height) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onFirstVideoFrameRendered(uid, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onJoinedRoom(final String s, final int i, final BRTCRoomInfo brtcRoomInfo) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onJoinedRoom(s, i, brtcRoomInfo);
                    }
                }
            });
        }
    }

    @Override
    public void onLeaveRoom(final Constant.BRTCUserOfflineReason brtcUserOfflineReason) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onLeaveRoom(brtcUserOfflineReason);
                    }
                }
            });
        }
    }

    @Override
    public void onRoomClosed(final String s) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onRoomClosed(s);
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCapturePaused() {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onScreenCapturePaused();
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCaptureResumed() {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onScreenCaptureResumed();
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCaptureStarted() {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onScreenCaptureStarted();
                    }
                }
            });
        }
    }

    @Override
    public void onScreenCaptureStopped(final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onScreenCaptureStopped(i);
                    }
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame(final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onSendFirstLocalAudioFrame(i);
                    }
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onSendFirstLocalVideoFrame(i);
                    }
                }
            });
        }
    }

    @Override
    public void onStatistics(final BRTCStatistics brtcStatistics) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onStatistics(brtcStatistics);
                    }
                }
            });
        }
    }

    @Override
    public void onTokenExpire(final String s) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onTokenExpire(s);
                    }
                }
            });
        }
    }

    @Override
    public void onTokenPrivilegeWillExpire(final String s, final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onTokenPrivilegeWillExpire(s, i);
                    }
                }
            });
        }
    }

    @Override
    public void onUserAudioAvailable(final int i, final boolean b) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserAudioAvailable(i, b);
                    }
                }
            });
        }
    }

    @Override
    public void onUserJoined(final String s, final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserJoined(s, i);
                    }
                }
            });
        }
    }

    @Override
    public void onUserLeave(final String s, final int i, final Constant.BRTCUserOfflineReason brtcUserOfflineReason) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserLeave(s, i, brtcUserOfflineReason);
                    }
                }
            });
        }
    }

    @Override
    public void onUserSubStreamAvailable(final int i, final boolean b) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserSubStreamAvailable(i, b);
                    }
                }
            });
        }
    }

    @Override
    public void onUserVideoAvailable(final int i, final boolean b) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The target is checked again at run time, so a target cleared after posting
                    // is skipped.
                    IBRTCEventHandler current = EventHandlerProxy.this.target;
                    if (current != null) {
                        current.onUserVideoAvailable(i, b);
                    }
                }
            });
        }
    }

    @Override
    public void onUserVoiceVolume(final ArrayList<BRTCVolumeInfo> arrayList, final int i) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserVoiceVolume(arrayList, i);
                    }
                }
            });
        }
    }

}
