/*
 * Probes whether a Google host answers by queuing one request on the shared request queue and
 * recording the outcome in a static flag. The check is asynchronous: the flag changes only when a
 * listener fires, at some point after checkGoogleAvailability returns.
 */
package translator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import http.HttpError;
import http.HttpRequests.ErrorListener;
import http.HttpRequests.SuccessListener;
import http.HttpResponse;
import httptools.RequestQueueFactory;
import httptools.TokenRequest;

public abstract class GoogleReachability {
    /**
     * Stays false until a request succeeds, and a later failed check sets it back to false.
     * Readers see whatever the most recent completed check left.
     */
    public static boolean googleReachable = false;

    public static void checkGoogleAvailability(Context context) {
        // 1. 定义请求
        TokenRequest request = new TokenRequest("https://www.google.com.hk",
                new SuccessListener() {
                    @Override
                    public void onSuccess(HttpResponse response, Object t) {
                        // Any successful response marks the host reachable; the response body is
                        // not inspected.
                        markReachable(response, (String) t);
                    }

                    public void markReachable(HttpResponse response, String resp) {
                        googleReachable = true;
                        AppLog.log("TAG", "google可以");

                    }
                }, new ErrorListener() {
            @Override
            public void onError(HttpResponse response, HttpError error) {
                // Every error resets the flag, including one that follows an earlier success.
                googleReachable = false;
                AppLog.log("TAG", "google不可以" + error.getMessage());
            }
        }) {

            @Override
            public Map getHeaders() {
                HashMap mapHeader = new HashMap();
                mapHeader.put("Content-Type", "application/html; charset=UTF-8");
                return mapHeader;
            }

        };
        //2.获取请求队列对象
        //3.添加请求到队列中
        RequestQueueFactory.get(context).add(request);
    }
}
