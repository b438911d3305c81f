// Stand-in for the HTTP request library's listener types (working replacement, part of the queue
// in httptools that hands on to OkHttp).
package http;

public final class HttpRequests {
    private HttpRequests() {
    }

    public interface SuccessListener {
        void onSuccess(HttpResponse response, Object payload);
    }

    public interface ErrorListener {
        void onError(HttpResponse response, HttpError error);
    }
}
