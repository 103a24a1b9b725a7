/*
 * Keeps one okhttp WebSocket per open() call and ignores drop and open callbacks from any socket
 * that is no longer current, so a late event from an old socket changes nothing. State changes go
 * through setState, which notifies the listener. open, close, send and the handling of opens and
 * drops run under the instance lock. After a drop, reconnects run on a shared timer one second
 * later. Until connect() succeeds, send() queues each message or reports it failed, depending on
 * the settings.
 */
package internal.socket.core.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import websocket.client.core.config.SocketSettings;

/**
 * A WebSocket client on okhttp3. Messages sent while it is not connected wait in the retry list and
 * go out when it connects, each tried at most maxRetryCount times. A connection that drops, and was
 * not closed by close(), calls onReconnect and then onFailure on the listener and connects again.
 */
public class SocketConnection {

    public enum ConnectionState {Idle, Connecting, Connected, Disconnected}

    public enum ProxyMode {None}

    private static final long RECONNECT_DELAY_MS = 1000;
    /**
     * One client shared by all connections.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * One daemon thread serves the reconnects of every connection, so it does not keep the process
     * alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "socket-reconnect");
        t.setDaemon(true);
        return t;
    });

    public WebSocketListener listener;
    public String url;
    public String clientName;
    public ProxyMode proxyMode = ProxyMode.None;
    public volatile ConnectionState connectionState = ConnectionState.Idle;

    private final SocketSettings settings;
    private final List<RetryInfo> retryInfoList = new ArrayList<>();
    private WebSocket webSocket;
    /**
     * Set by close() and cleared by connect(); while it is set, drops do not reconnect.
     */
    private boolean closedByUser;
    /**
     * The pending delayed open(), or null; at most one is scheduled at a time.
     */
    private ScheduledFuture<?> reconnect;

    public SocketConnection(String url, SocketSettings settings) {
        this.url = url;
        this.settings = settings;
    }

    public synchronized void connect() {
        closedByUser = false;
        open();
    }

    private synchronized void open() {
        // Cancels a pending timer so that a manual connect and the timer do not both open a
        // socket.
        if (reconnect != null) {
            reconnect.cancel(false);
            reconnect = null;
        }
        setState(ConnectionState.Connecting);
        // Each socket gets its own Events; replacing webSocket here makes callbacks from the
        // previous socket fail the identity checks.
        webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new Events());
    }

    public synchronized void close(int code, String reason) {
        closedByUser = true;
        if (reconnect != null) {
            reconnect.cancel(false);
            reconnect = null;
        }
        if (webSocket != null) {
            webSocket.close(code, reason);
            webSocket = null;
        }
        // A connection that was never started stays Idle and reports nothing.
        if (connectionState != ConnectionState.Idle) {
            setState(ConnectionState.Disconnected);
        }
    }

    /** Sends now when connected; otherwise (or when the send fails) the message waits in the retry list. */
    public synchronized void send(String message) {
        // okhttp's send returns false when the socket is closing or failed, or when too much is
        // queued; that also routes the message to the retry path.
        if (connectionState == ConnectionState.Connected && webSocket != null && webSocket.send(message)) {
            return;
        }
        if (settings.retryEnabled) {
            retryInfoList.add(new RetryInfo(message, settings.maxRetryCount));
        } else if (listener != null) {
            // Without retries the failure is reported at once, with zero tries left.
            listener.onSentMessageFailure(this, new RetryInfo(message, 0));
        }
    }

    public List<RetryInfo> getRetryInfoList() {
        return retryInfoList;
    }

    private synchronized void flushRetryList() {
        for (Iterator<RetryInfo> it = retryInfoList.iterator(); it.hasNext(); ) {
            RetryInfo info = it.next();
            // Counting down before the attempt makes maxRetryCount the number of flushes a message
            // gets. With 2, a failure on the first connect leaves 1 and keeps the message; a
            // failure on the next connect removes and reports it. With 0 or less, the first
            // failure drops it.
            info.remaining--;
            if (webSocket != null && webSocket.send(info.message)) {
                it.remove();
            } else if (info.remaining <= 0) {
                it.remove();
                if (listener != null) listener.onSentMessageFailure(this, info);
            }
        }
    }

    /**
     * Called with the lock held, so listener.onStateChanged runs inside it.
     */
    private void setState(ConnectionState state) {
        connectionState = state;
        if (listener != null) listener.onStateChanged(this, state);
    }

    private void dropped(WebSocket socket, Throwable t) {
        synchronized (this) {
            // Ignores events for a replaced socket and drops that follow close().
            if (socket != webSocket || closedByUser) return;
            webSocket = null;
            setState(ConnectionState.Disconnected);
        }
        // The listener is called outside the lock; it may call connect() or close(), and the check
        // below respects either.
        if (listener != null) {
            listener.onReconnect(this);
            listener.onFailure(this, t);
        }
        synchronized (this) {
            // Schedules a reopen only if nothing reopened or closed the connection meanwhile and
            // no reopen is already pending.
            if (!closedByUser && webSocket == null && reconnect == null) {
                reconnect = TIMER.schedule(this::open, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private class Events extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (SocketConnection.this) {
                if (socket != webSocket) return;
                setState(ConnectionState.Connected);
                // Queued messages go out under the same lock as the state change, so no new send()
                // can get in ahead of them.
                flushRetryList();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (listener != null) listener.onMessage(SocketConnection.this, text);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (listener != null) listener.onMessage(SocketConnection.this, bytes);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close so that okhttp can finish it and call onClosed.
            socket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // onClose is reported for every closed socket, including one closed by close() or one
            // already replaced; only the reconnect is skipped for those.
            if (listener != null) listener.onClose(SocketConnection.this);
            dropped(socket, new IllegalStateException("closed " + code + " " + reason));
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            dropped(socket, t);
        }
    }
}
