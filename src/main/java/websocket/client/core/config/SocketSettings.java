package websocket.client.core.config;

/**
 * Settings of a socket connection: whether unsent messages are kept and retried, and how often.
 */
public class SocketSettings {
    public final boolean retryEnabled;
    public final int maxRetryCount;

    /**
     * Copies the builder's values, so later changes to the builder do not reach these settings.
     */
    public SocketSettings(Builder builder) {
        this.retryEnabled = builder.retryEnabled;
        this.maxRetryCount = builder.maxRetryCount;
    }

    /**
     * Fields left unset keep the Java defaults: retry off and a count of 0.
     */
    public static class Builder {
        public boolean retryEnabled;
        public int maxRetryCount;
    }
}
