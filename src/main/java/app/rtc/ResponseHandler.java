package app.rtc;

/**
 * Receives the result of a request; null means the request failed.
 */
public interface ResponseHandler<T> {
    /**
     * Implementations must check for null before using the result.
     */
    void onResult(T result);
}
