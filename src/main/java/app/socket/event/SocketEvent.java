package app.socket.event;

import g.n;

/**
 * Marker type for socket events; it adds nothing beyond what n declares.
 */
public interface SocketEvent extends n {
}
