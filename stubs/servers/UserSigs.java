package servers;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the user signatures that the login server's /api/auth/service/token issues and the
 * RTC token service (api.rtc-*.example /api/v1/getVT) accepts. Both stand-ins share this book.
 */
public final class UserSigs {

    /** What a signature was issued for. */
    public static final class Grant {
        public final int userId;
        public final String roomId;
        public final String appId;
        public final long expiresAtMillis;

        Grant(int userId, String roomId, String appId, long expiresAtMillis) {
            this.userId = userId;
            this.roomId = roomId;
            this.appId = appId;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private static final Map<String, Grant> ISSUED = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserSigs() {
    }

    public static String issue(int userId, String roomId, String appId, long durationSeconds) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        ISSUED.put(sig, new Grant(userId, roomId, appId, System.currentTimeMillis() + durationSeconds * 1000));
        return sig;
    }

    /** The grant of a signature that was issued and has not expired, else null. */
    public static Grant lookup(String sig) {
        Grant grant = sig == null ? null : ISSUED.get(sig);
        return grant == null || grant.expiresAtMillis < System.currentTimeMillis() ? null : grant;
    }
}
