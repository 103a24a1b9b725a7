/*
 * Holds a zoom ratio and passes it to the engine's setZoom once the engine exists.
 */
package app.rtc;

public class SetZoomTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int zoom;

    public SetZoomTask(BRTCAdapter adapter, int zoom) {
        this.adapter = adapter;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        adapter.engine.setZoom(zoom);
    }
}
