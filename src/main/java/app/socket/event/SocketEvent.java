package app.socket.event;

import okhttp3.CookieJar;

/**
 * Marker type for socket events; it adds nothing beyond what CookieJar declares.
 */
public interface SocketEvent extends CookieJar {
}
