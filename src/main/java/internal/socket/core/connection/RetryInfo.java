package internal.socket.core.connection;

/**
 * Retry state for a failed send; remaining and total both start at the given count.
 */
public class RetryInfo {
    public String message;
    public int remaining;
    public int total;

    public RetryInfo(String message, int count) {
        this.message = message;
        this.remaining = count;
        this.total = count;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("--->");
        builder.append(this.message);
        builder.append("<---; ");
        // Prints the retries done: total minus remaining, so it reads 0 until remaining is changed.
        builder.append(this.total - this.remaining);
        builder.append(" retry.");
        return builder.toString();
    }
}
