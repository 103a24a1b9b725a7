package internal.socket.core.connection;

import okio.ByteString;

/**
 * Callbacks for a socket connection; every method receives the connection that raised the event.
 */
public interface WebSocketListener {
    void onClose(SocketConnection socketConnection);

    void onFailure(SocketConnection socketConnection, Throwable throwable);

    /**
     * Binary frames arrive here as ByteString, and text frames go to the String overload.
     */
    void onMessage(SocketConnection socketConnection, ByteString bytes);

    void onMessage(SocketConnection socketConnection, String text);

    void onReconnect(SocketConnection socketConnection);

    void onSentMessageFailure(SocketConnection socketConnection, RetryInfo retryInfo);

    void onStateChanged(SocketConnection socketConnection, SocketConnection.ConnectionState connectionState);
}
