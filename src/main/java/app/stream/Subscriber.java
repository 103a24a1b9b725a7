package app.stream;

/**
 * Receives items after onSubscribe; onError or onComplete ends the stream.
 */
public interface Subscriber<T>{

    // Method to be called when the subscription is established
    void onSubscribe(Subscription subscription);

    // Method to be called for each emitted item
    void onNext(T item);

    // Method to be called when an error occurs during the subscription
    void onError(Throwable throwable);

    // Method to be called when the subscription is completed
    void onComplete();
}
