/*
 * Relays stream lifecycle, track, analysis, connection and stats callbacks to an optional delegate
 * installed through setObserver. Every relay except OnStreamFailed writes a debug log before
 * taking the lock, so log lines appear even when no delegate is set and the call goes nowhere. The
 * null check and the delegate call both run inside the lock. That way setObserver(null) on another
 * thread cannot clear the reference between the check and the call.
 */
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.sdk.bean.VloudStatsReport;

/**
 * Forwards stream callbacks to a delegate that may be absent; callbacks skip the call when no
 * delegate is set, and all delegate calls run under observerLock.
 */
public class DefaultVloudStreamObserver extends VloudStreamObserver {

    private static final String TAG = "DefaultStreamObserver";
    /**
     * Starts null, since the constructor takes no delegate; callbacks arriving before setObserver
     * are dropped.
     */
    private VloudStreamObserver observer = null;
    /**
     * Shared by setObserver and every relay. The delegate runs while it is held, so relays never
     * overlap and a slow delegate holds up all the others.
     */
    private final Object observerLock = new Object();

    /**
     * Passing null detaches the current delegate. A relay already in progress finishes first,
     * because this call waits for the lock.
     */
    public void setObserver(VloudStreamObserver observer) {
        synchronized (observerLock) {
            this.observer = observer;
        }
    }

    @Override
    public void OnAnalyzeData(VloudStream stream, String data) {
        Logging.d(TAG, "OnAnalyzeData(): [stream,data] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.OnAnalyzeData( stream,  data);
            }
        }

    }

    @Override
    public void OnAnalyzeError(VloudStream stream, String message) {
        Logging.d(TAG, "OnAnalyzeError(): [stream,analyze] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.OnAnalyzeError(stream, message);
            }
        }
    }

    @Override
    public void OnStartAnalyze(VloudStream stream, String analyze) {
        Logging.d(TAG, "OnStartAnalyze(): [stream,analyze] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.OnStartAnalyze(stream, analyze);
            }
        }
    }

    @Override
    public void OnStopAnalyze(VloudStream stream, String analyze) {
        Logging.d(TAG, "OnStopAnalyze(): [stream,analyze] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.OnStopAnalyze(stream, analyze);
            }
        }
    }


    /**
     * The only relay that writes no log line; code and msg go straight to the delegate.
     */
    @Override
    public void OnStreamFailed(int code, String msg) {
        synchronized (observerLock) {
            if(observer!=null) {
                observer.OnStreamFailed(code, msg);
            }
        }
    }



    @Override
    public void onAudioTrackAdded(VloudStream stream) {
        Logging.d(TAG, "onAudioTrackAdded(): [trackStream] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onAudioTrackAdded(stream);
            }
        }
    }
    @Override
    public void onAudioTrackRemoved(VloudStream stream) {
        Logging.d(TAG, "onAudioTrackRemoved(): [trackStream] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onAudioTrackRemoved(stream);
            }
        }
    }

    @Override
    public void onStreamAVStateChange(VloudStream stream, boolean  enableAudio, boolean enableVideo){
        Logging.d(TAG, "onStreamAVStateChange(): [stream, enableAudio, enableVideo] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onStreamAVStateChange(stream, enableAudio, enableVideo);
            }
        }
    }
    @Override
    public void onStreamBridgeStateChange( VloudStream stream,  boolean enableBridge){
        // Unlike most relays, this log reads stream.getStreamId() before the null check on the
        // delegate. A null stream therefore throws NullPointerException here even when no delegate
        // is set.
        Logging.d(TAG, "onStreamBridgeStateChange(): [stream, bridge] "+stream.getStreamId()+"  "+enableBridge);
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onStreamBridgeStateChange(stream, enableBridge);
            }
        }
    }
    @Override
    public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState state){
        Logging.d(TAG, "onStreamConnectionChange(): [stream, state] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onStreamConnectionChange(stream, state);
            }
        }
    }

    /**
     * The report object is handed over as received; nothing here copies or inspects it under the
     * lock.
     */
    @Override
    public void onStreamReport(VloudStream stream, VloudStatsReport report) {
        Logging.d(TAG, "onStreamReport(): [trackStream, report] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onStreamReport(stream, report);
            }
        }
    }

    @Override
    public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState state){
        // This log also reads the stream id and appends the string form of state, so a null stream
        // fails here before the delegate is consulted.
        Logging.d(TAG, "onStreamStateChange(): [stream, state] "+stream.getStreamId()+"  "+state);
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onStreamStateChange( stream,  state);
            }
        }
    }

    @Override
    public void onVideoTrackAdded(VloudStream stream) {
        Logging.d(TAG, "onVideoTrackAdded(): [trackStream] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onVideoTrackAdded(stream);
            }
        }
    }

    @Override
    public void onVideoTrackRemoved(VloudStream stream) {
        Logging.d(TAG, "onVideoTrackRemoved(): [trackStream] ");
        synchronized (observerLock) {
            if(observer!=null) {
                observer.onVideoTrackRemoved(stream);
            }
        }
    }

    /**
     * Needs no setup, because the lock and the null delegate come from the field initializers,
     * which run before this body.
     */
    public DefaultVloudStreamObserver() {

    }
}
