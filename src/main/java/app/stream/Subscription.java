/*
 * Lets a subscriber request more items or cancel its subscription.
 */
package app.stream;

public interface Subscription {
    void request(long n);
    void cancel();
}
