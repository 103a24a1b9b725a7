/*
 * Under the owner's lock, releases the owner's engine and clears it, so a second run finds null
 * and does nothing.
 */
package app.rtc;

public class ReleaseTask implements Runnable {
    public final BRTCAdapter owner;

    public ReleaseTask(BRTCAdapter engine) {
        this.owner = engine;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            if (owner.engine != null) {
                owner.engine.release();
                owner.engine = null;
            }
        }
    }
}
