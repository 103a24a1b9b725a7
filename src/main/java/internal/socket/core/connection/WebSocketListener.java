package internal.socket.core.connection;

import h.i_2;

/**
 * Callbacks for a socket connection; every method receives the connection that raised the event.
 */
public interface WebSocketListener {
    void onClose(SocketConnection socketConnection);

    void onFailure(SocketConnection socketConnection, Throwable throwable);

    /**
     * Binary frames arrive here as i_2, and text frames go to the String overload.
     */
    void onMessage(SocketConnection socketConnection, i_2 bytes);

    void onMessage(SocketConnection socketConnection, String text);

    void onReconnect(SocketConnection socketConnection);

    void onSentMessageFailure(SocketConnection socketConnection, RetryInfo retryInfo);

    void onStateChanged(SocketConnection socketConnection, SocketConnection.ConnectionState connectionState);
}
