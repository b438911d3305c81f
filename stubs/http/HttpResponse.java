// Stand-in for the HTTP request library's response (working replacement, part of the queue in
// httptools that hands on to OkHttp): handed to the listeners; the payload comes beside it.
package http;

public class HttpResponse {
}
