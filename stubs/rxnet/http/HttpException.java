package rxnet.http;

/**
 * Stand-in for the room SDK maker's HTTP library: a failed call with its code.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
