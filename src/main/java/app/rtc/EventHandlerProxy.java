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
        // target is read again when the task runs, not when it was posted; if it is set to null in
        // between, every callback but onUserVideoAvailable throws NullPointerException.
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.firstRemoteAudioFrameDecoded(i);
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
                    target.firstRemoteVideoFrameDecoded(uid, width, height);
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
                    target.onConnectionChangedToState(i);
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
                    target.onError(i);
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
                    target.onEvicted(s, i);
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
                    target.onFirstRemoteAudioFrame(i);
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
                    target.onFirstVideoFrameRendered(uid, width, height);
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
                    target.onJoinedRoom(s, i, brtcRoomInfo);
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
                    target.onLeaveRoom(brtcUserOfflineReason);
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
                    target.onRoomClosed(s);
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
                    target.onScreenCapturePaused();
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
                    target.onScreenCaptureResumed();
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
                    target.onScreenCaptureStarted();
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
                    target.onScreenCaptureStopped(i);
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
                    target.onSendFirstLocalAudioFrame(i);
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
                    target.onSendFirstLocalVideoFrame(i);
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
                    target.onStatistics(brtcStatistics);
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
                    target.onTokenExpire(s);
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
                    target.onTokenPrivilegeWillExpire(s, i);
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
                    target.onUserAudioAvailable(i, b);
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
                    target.onUserJoined(s, i);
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
                    target.onUserLeave(s, i, brtcUserOfflineReason);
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
                    target.onUserSubStreamAvailable(i, b);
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
                    target.onUserVoiceVolume(arrayList, i);
                }
            });
        }
    }

}
