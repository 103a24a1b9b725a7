/*
 * Forwards WebRTC library log messages to the Android log with a "BRTC:" prefix. It drops each
 * message whose severity falls below the threshold set by the engine's logLevel value.
 */
package app.rtc.bridge;

import android.util.Log;

import org.dalsano.webrtc.Loggable;
import org.dalsano.webrtc.Logging;

public class LogForwarder implements Loggable {
    public final BrtcEngine owner;

    public LogForwarder(BrtcEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onLogMessage(String msg, Logging.Severity level, String tag) {
        // severity ordinals: verbose, info, warning, error
        switch (level.ordinal()) {
            // For example, with logLevel value 3, verbose and info messages are dropped while
            // warnings and errors pass. Value 0 lets all four through, and any value above 5 lets
            // none through.
            case 0:
                if (owner.logLevel.getValue() == 0) {
                    Log.v(tag, "BRTC:  " + msg);
                }
                break;
            case 1:
                if (owner.logLevel.getValue() <= 2) {
                    Log.i(tag, "BRTC:  " + msg);
                }
                break;
            case 2:
                if (owner.logLevel.getValue() <= 3) {
                    Log.w(tag, "BRTC:  " + msg);
                }
                break;
            case 3:
                if (owner.logLevel.getValue() <= 5) {
                    Log.e(tag, "BRTC: " + msg);
                }
                break;
        }
    }
}
