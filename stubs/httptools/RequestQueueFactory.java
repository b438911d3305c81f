// Stand-in for the HTTP request library's request queue (working replacement handing on to
// OkHttp): add(request) sends a GET with the request's headers; a 2xx answer gives its body string
// to the success listener, anything else the error listener, both on the main looper. Connecting
// gives up after 5 s and a whole call after 10 s.
package httptools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import http.HttpError;
import http.HttpResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestQueueFactory {
    private static RequestQueueFactory queue;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestQueueFactory get(Context context) {
        if (queue == null) {
            queue = new RequestQueueFactory();
        }
        return queue;
    }

    public void add(final TokenRequest request) {
        Request.Builder builder = new Request.Builder().url(request.url);
        for (Object entry : request.getHeaders().entrySet()) {
            Map.Entry header = (Map.Entry) entry;
            builder.header(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, new HttpError(String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    final String body = r.body().string();
                    if (!r.isSuccessful()) {
                        fail(request, new HttpError("HTTP " + r.code()));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        public void run() {
                            request.successListener.onSuccess(new HttpResponse(), body);
                        }
                    });
                } catch (IOException e) {
                    fail(request, new HttpError(String.valueOf(e)));
                }
            }
        });
    }

    private void fail(final TokenRequest request, final HttpError error) {
        mainHandler.post(new Runnable() {
            public void run() {
                request.errorListener.onError(new HttpResponse(), error);
            }
        });
    }
}
