package app.rtc;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * Holds the canvas until the engine exists, then passes it to startLocalPreview.
 */
public class StartLocalPreviewTask implements Runnable {
    private final BRTCAdapter adapter;
    private final BRTCCanvas canvas;

    public StartLocalPreviewTask(BRTCAdapter adapter, BRTCCanvas canvas) {
        this.adapter = adapter;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        // The canvas is passed as given. The engine is read from the adapter only when the task
        // runs.
        adapter.engine.startLocalPreview(canvas);
    }
}
