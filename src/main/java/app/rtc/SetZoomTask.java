package app.rtc;

/**
 * Passes the stored ratio to the engine's setZoom.
 */
class SetZoomTask implements Runnable {
    private final BRTCAdapter adapter;
    private final int zoom;

    SetZoomTask(BRTCAdapter adapter, int zoom) {
        this.adapter = adapter;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        adapter.engine.setZoom(zoom);
    }
}
