/*
 * Relays every SDK event callback to target by posting it to handler, so events arrive on the
 * handler's thread whatever thread raised them. Each method drops the event when handler or target
 * is null at call time. Otherwise it captures its arguments in final locals and forwards them
 * unchanged inside a Runnable. Since one handler runs posts in order, events raised from one
 * thread reach target in that same order. Both fields are public and may be swapped while tasks
 * are still queued.
 */
package app.rtc;

import android.os.Handler;

import java.util.ArrayList;

import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

public class EventHandlerProxy implements IBRTCEventHandler {
    /**
     * Thread that events are delivered on; null turns every callback into a no-op. If its looper
     * has quit, post returns false and the event is lost without notice.
     */
    public Handler handler;
    /**
     * Receives the forwarded calls. Setting it to null also stops events that are queued but have
     * not run yet.
     */
    public IBRTCEventHandler target;

    public EventHandlerProxy(Handler handler, IBRTCEventHandler target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    public void firstRemoteAudioFrameDecoded(final int userId) {
        // target is read again when the task runs, not when it was posted; a target set to null in
        // between is skipped.
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.firstRemoteAudioFrameDecoded(userId);
                    }
                }
            });
        }
    }

    /**
     * width and height are the values at decode time, copied into the task as final ints.
     */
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

    /**
     * A burst of state changes is delivered one by one in posting order, so target sees the last
     * state last.
     */
    @Override
    public void onConnectionChangedToState(final int connectionState) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onConnectionChangedToState(connectionState);
                    }
                }
            });
        }
    }

    /**
     * The error code reaches target later, after anything already queued on handler, not at the
     * moment the SDK reports it.
     */
    @Override
    public void onError(final int errorCode) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void onEvicted(final String roomId, final int reason) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onEvicted(roomId, reason);
                    }
                }
            });
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(final int userId) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onFirstRemoteAudioFrame(userId);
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

    /**
     * brtcRoomInfo is passed by reference: the task holds the same object, so any change made to
     * it before the task runs is what target sees.
     */
    @Override
    public void onJoinedRoom(final String roomId, final int userId, final BRTCRoomInfo brtcRoomInfo) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onJoinedRoom(roomId, userId, brtcRoomInfo);
                    }
                }
            });
        }
    }

    /**
     * The reason enum is forwarded as is, with no mapping.
     */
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
    public void onRoomClosed(final String roomId) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onRoomClosed(roomId);
                    }
                }
            });
        }
    }

    /**
     * Events without arguments still go through the handler, so their order relative to the other
     * events is kept.
     */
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

    /**
     * Because every event is posted, screen-capture start, pause, resume and stop reach target in
     * the order they were raised.
     */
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
    public void onScreenCaptureStopped(final int reason) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onScreenCaptureStopped(reason);
                    }
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame(final int userId) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onSendFirstLocalAudioFrame(userId);
                    }
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(final int userId) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onSendFirstLocalVideoFrame(userId);
                    }
                }
            });
        }
    }

    /**
     * The statistics object is the same one the SDK passed, not a copy, and target reads it on the
     * handler's thread.
     */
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

    /**
     * The token string is immutable, so handing it across threads needs no copy.
     */
    @Override
    public void onTokenExpire(final String token) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onTokenExpire(token);
                    }
                }
            });
        }
    }

    /**
     * seconds is the remaining time as reported when the event fired; time spent waiting in the
     * queue is not subtracted.
     */
    @Override
    public void onTokenPrivilegeWillExpire(final String token, final int seconds) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onTokenPrivilegeWillExpire(token, seconds);
                    }
                }
            });
        }
    }

    /**
     * available is captured per call, so quick on/off toggles reach target as separate calls in
     * order, not only as the latest value.
     */
    @Override
    public void onUserAudioAvailable(final int userId, final boolean available) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserAudioAvailable(userId, available);
                    }
                }
            });
        }
    }

    @Override
    public void onUserJoined(final String roomId, final int userId) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserJoined(roomId, userId);
                    }
                }
            });
        }
    }

    /**
     * roomId, userId and the reason are all captured, so the task carries the complete event.
     */
    @Override
    public void onUserLeave(final String roomId, final int userId, final Constant.BRTCUserOfflineReason brtcUserOfflineReason) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserLeave(roomId, userId, brtcUserOfflineReason);
                    }
                }
            });
        }
    }

    @Override
    public void onUserSubStreamAvailable(final int userId, final boolean available) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserSubStreamAvailable(userId, available);
                    }
                }
            });
        }
    }

    /**
     * EventHandlerProxy.this.target names the same field as the plain target used in the other
     * methods.
     */
    @Override
    public void onUserVideoAvailable(final int userId, final boolean available) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = EventHandlerProxy.this.target;
                    if (current != null) {
                        current.onUserVideoAvailable(userId, available);
                    }
                }
            });
        }
    }

    /**
     * The list itself is handed over without copying. If the caller reuses or changes it after
     * this returns, target may see the changed contents.
     */
    @Override
    public void onUserVoiceVolume(final ArrayList<BRTCVolumeInfo> volumeInfoList, final int totalVolume) {
        if (handler != null && target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IBRTCEventHandler current = target;
                    if (current != null) {
                        current.onUserVoiceVolume(volumeInfoList, totalVolume);
                    }
                }
            });
        }
    }

}
