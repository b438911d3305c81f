// The host of the start and the tests (part of the Flutter/Android stand-in, not the app): runs the
// app under Robolectric as Android would, plays the Dart side of "com.test/name", and gives the
// microphone a WAV file to hear.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.IBinder;
import android.os.Looper;

import com.telrilio.freetranslator.BackRecordService;
import com.telrilio.freetranslator.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    public static final String CHANNEL = "com.test/name";

    public final ActivityController<MainActivity> controller;
    /** The calls the app made into Dart, in order. */
    public final List<MethodCall> calls = Collections.synchronizedList(new ArrayList<>());
    private Consumer<MethodCall> onCall;

    /** A reply to a call from Dart: success, error or notImplemented, once it has come. */
    public final class Reply implements MethodChannel.Result {
        public final String method;
        public volatile String kind;
        public volatile Object value;
        public volatile String code;
        public volatile String message;
        private Consumer<Reply> onReply;

        Reply(String method) {
            this.method = method;
        }

        public void success(Object result) {
            value = result;
            done("success");
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            value = errorDetails;
            done("error");
        }

        public void notImplemented() {
            done("notImplemented");
        }

        private void done(String kind) {
            this.kind = kind;
            if (onReply != null) {
                onReply.accept(this);
            }
        }

        /** The reply's value, letting the app run until it comes or the time is up. */
        public Object await(long timeoutMs) {
            for (long waited = 0; kind == null && waited < timeoutMs; waited += 10) {
                waitMs(10);
            }
            return value;
        }
    }

    private AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        // bindService with BIND_AUTO_CREATE: Android creates the service and hands its binder over.
        Intent intent = new Intent(app, BackRecordService.class);
        BackRecordService service = Robolectric.buildService(BackRecordService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BackRecordService.class), binder);
        controller = Robolectric.buildActivity(MainActivity.class);
    }

    /** The application is up; MainActivity goes through create, start and resume. */
    public static AppHost start() {
        return start(null);
    }

    public static AppHost start(Consumer<MethodCall> onCall) {
        AppHost host = new AppHost();
        host.onCall = onCall;
        host.controller.create();
        host.activity().getFlutterEngine().getDartExecutor().setDartSide((channel, call) -> {
            host.calls.add(call);
            if (host.onCall != null) {
                host.onCall.accept(call);
            }
        });
        host.controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** A call from Dart on the app's channel. */
    public Reply call(String method, Object arguments) {
        return call(method, arguments, null);
    }

    public Reply call(String method, Object arguments, Consumer<Reply> onReply) {
        Reply reply = new Reply(method);
        reply.onReply = onReply;
        activity().getFlutterEngine().getDartExecutor().fromDart(CHANNEL, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The first call the app made into Dart with this method, waiting for it up to the time given. */
    public MethodCall awaitCall(String method, long timeoutMs) {
        for (long waited = 0; ; waited += 10) {
            synchronized (calls) {
                for (MethodCall call : calls) {
                    if (call.method.equals(method)) {
                        return call;
                    }
                }
            }
            if (waited >= timeoutMs) {
                return null;
            }
            waitMs(10);
        }
    }

    /** Lets time pass: background threads run and the main looper runs what falls due. */
    public static void waitMs(long ms) {
        for (long left = ms; left > 0; left -= 10) {
            try {
                Thread.sleep(Math.min(10, left));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
        }
    }

    public void stop() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each AudioRecord hears this 16 kHz 16-bit mono WAV from its start, at the pace of real time,
     * then silence; null gives silence only.
     */
    public static void useMicrophone(File wav) {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            private final InputStream in = open(wav);

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int read = 0;
                try {
                    read = in == null ? 0 : Math.max(0, in.readNBytes(audioData, offsetInBytes, sizeInBytes));
                } catch (IOException e) {
                    read = 0;
                }
                java.util.Arrays.fill(audioData, offsetInBytes + read, offsetInBytes + sizeInBytes, (byte) 0);
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        }));
    }

    private static InputStream open(File wav) {
        if (wav == null) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(wav);
            in.skipNBytes(44);
            return in;
        } catch (IOException e) {
            throw new IllegalArgumentException("Microphone file " + wav + ": " + e);
        }
    }
}
