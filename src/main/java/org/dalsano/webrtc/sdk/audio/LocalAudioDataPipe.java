/*
 * Fans out recorded audio samples to any number of registered sinks on one dedicated background
 * thread. Adding, removing and delivering are all posted to the same handler, so the sink list is
 * touched only on that thread and needs no lock. Because the handler runs posts in order, a sink
 * added or removed takes effect for chunks posted after it.
 */
package org.dalsano.webrtc.sdk.audio;

import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.dalsano.webrtc.audio.JavaAudioDeviceModule;

public class LocalAudioDataPipe implements JavaAudioDeviceModule.SamplesReadyCallback {

    private final Handler handler;
    private final LinkedList<AudioSink> sinks;

    public LocalAudioDataPipe() {
        // The thread is started before its looper is requested, since a HandlerThread's looper is
        // only available once it runs.
        HandlerThread handlerThread = new HandlerThread("LocalAudioDataPipe");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.sinks = new LinkedList<>();
    }

    public void addSink(AudioSink sink) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sinks.add(sink);
            }
        });
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no sinks the chunk is skipped without allocating or copying.
                if (sinks.size() == 0) {
                    return;
                }
                // Each chunk gets a new direct buffer sized to the sample byte array, and that one
                // buffer is passed to every sink in turn.
                ByteBuffer buffer = ByteBuffer.allocateDirect(samples.getData().length);
                buffer.put(samples.getData());

                for (AudioSink sink : sinks) {
                    // The bit argument is always 16, whatever format value the samples report.
                    sink.onData(buffer, 16, samples.getSampleRate(), samples.getChannelCount(),
                            samples.getAudioFormat());
                }
            }
        });
    }

    public void removeSink(AudioSink sink) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sinks.remove(sink);
            }
        });
    }


}
