package rxnet.http;

import java.io.File;

/**
 * Stand-in for the room SDK maker's HTTP library: the client settings, made from a Builder.
 */
public class HttpClientConfig {
    public final Builder builder;

    public HttpClientConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        public boolean logEnabled;
        /** How long an idle connection is kept, in milliseconds. */
        public long keepAliveMillis;
        public File cacheDir;
        /** Timeouts in seconds. */
        public int connectTimeout;
        public int readTimeout;
        public int writeTimeout;
        public boolean retryOnConnectionFailure;
    }
}
