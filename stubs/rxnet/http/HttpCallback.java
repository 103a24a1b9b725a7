package rxnet.http;

/**
 * Stand-in for the room SDK maker's HTTP library: receives the raw answer of a call or its failure.
 */
public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onFailure(HttpException e);
}
