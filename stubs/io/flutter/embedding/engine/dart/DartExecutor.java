// Stand-in for the Flutter engine's messenger (the engine is not served): it holds the app's
// channel handlers and hands the app's calls to whatever plays the Dart side.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor {
    /** The Dart side: receives the calls the app makes on a channel. */
    public interface DartSide {
        void onCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dart;

    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void setDartSide(DartSide dart) {
        this.dart = dart;
    }

    public void toDart(String channel, MethodCall call) {
        if (dart != null) {
            dart.onCall(channel, call);
        }
    }

    /**
     * A call from Dart: handled by the app's handler for the channel, else notImplemented. A
     * handler's exception is answered as an error reply, as the engine does.
     */
    public void fromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
