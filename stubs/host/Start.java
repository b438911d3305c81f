// The start (part of the Flutter/Android stand-in, not the app): launches the app under
// Robolectric through AppHost and plays the Dart side from standard input, one call a line:
// `METHOD {json arguments}`, or `wait MS`. The system property "microphone" names a 16 kHz mono
// WAV file that the microphone plays; without it the microphone gives silence.
package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs as a single JUnit test so that Robolectric sets up the Android environment; main exits with
 * 0 only when that test passes, and prints the trace of each failure otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "translator.OfflineRecognizer")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String microphone = System.getProperty("microphone");
        AppHost.useMicrophone(microphone == null || microphone.isEmpty() ? null : new File(microphone));
        AppHost host = AppHost.start(call -> print("-> " + call.method + " " + json(call.arguments)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            if (method.equals("wait")) {
                AppHost.waitMs(Long.parseLong(rest));
                continue;
            }
            host.call(method, rest.isEmpty() ? null : plain(new JSONTokener(rest).nextValue()), reply -> {
                if (reply.kind.equals("success")) {
                    print("<- " + reply.method + " success: " + json(reply.value));
                } else if (reply.kind.equals("error")) {
                    print("<- " + reply.method + " error: " + reply.code + " " + reply.message);
                } else {
                    print("<- " + reply.method + " notImplemented");
                }
            });
            AppHost.waitMs(10);
        }
        host.stop();
    }

    private static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** JSON values as the engine's codec hands them to the app: maps, lists, strings, numbers. */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null || wrapped == JSONObject.NULL) {
            return "null";
        }
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }
}
