/*
 * Receives chunks of captured audio with their sample size, rate, channel count and format, called
 * from native code.
 */
package org.dalsano.webrtc.sdk.audio;

import java.nio.ByteBuffer;

import org.dalsano.webrtc.CalledByNative;

public interface AudioSink {
    @CalledByNative
    public void onData(ByteBuffer byteBuffer, int bit, int sampleRate, int channelCount, int audioFormat);
}
