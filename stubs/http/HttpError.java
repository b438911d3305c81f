// Stand-in for the HTTP request library's error (working replacement, part of the queue in
// httptools that hands on to OkHttp): why a request failed.
package http;

public class HttpError extends Exception {
    public HttpError(String message) {
        super(message);
    }
}
