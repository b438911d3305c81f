// Stand-in for the HTTP request library's GET request (working replacement: RequestQueueFactory
// sends it through OkHttp): the URL, its listeners and the headers from getHeaders().
package httptools;

import java.util.HashMap;
import java.util.Map;

import http.HttpRequests.ErrorListener;
import http.HttpRequests.SuccessListener;

public class TokenRequest {
    final String url;
    final SuccessListener successListener;
    final ErrorListener errorListener;

    public TokenRequest(String url, SuccessListener successListener, ErrorListener errorListener) {
        this.url = url;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public Map getHeaders() {
        return new HashMap();
    }
}
