package rxnet.http;

/**
 * Stand-in for the room SDK maker's HTTP library: a raw answer, its status and its text.
 */
public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
