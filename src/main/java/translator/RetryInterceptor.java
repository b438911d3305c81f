/*
 * Retries an OkHttp request with exponential backoff when it fails. Network errors and non-2xx
 * responses are both treated as failures. After the last failed attempt it throws an IOException.
 */
package translator;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    private final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        int attempt = 0;
        // Runs up to maxRetries + 1 attempts in total: with maxRetries 3, there are four tries.
        while (attempt <= maxRetries) {
            try {
                response = chain.proceed(request);
                AppLog.log("TAG", "直连" + attempt);
                // A non-2xx response is closed and turned into an IOException so it is retried the
                // same way as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                return response;
            } catch (IOException e) {
                AppLog.log("TAG", "openai异常" + attempt);
                // No sleep happens after the final attempt, so the exception follows right away.
                if (attempt < maxRetries) {
                    try {
                        Thread.sleep(backoffDelay(attempt));
                    } catch (InterruptedException ex) {
                        // An interrupt during backoff stops the retries and is rethrown as an
                        // unchecked exception.
                        throw new RuntimeException(ex);
                    }
                }
                attempt++;
            }
        }
        throw new IOException("All attempts failed");
    }

    // Exponential backoff in milliseconds, capped at 30 seconds
    private long backoffDelay(int attempt) {
        // Attempt 0 waits 1000 ms, attempt 1 waits 2000 ms, and attempt 5 would be 32000 ms but is
        // capped at 30000 ms.
        return (long) Math.min(Math.pow(2, attempt) * 1000, 30000);
    }
}
