package com.telrilio.freetranslator;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import translator.AppLog;

/**
 * Reads a Bluetooth device's configuration from the cloud: GET on the service's address (the
 * system property "bluetooth.config.url") with ?mac=MAC, answered by a JSON object. An unknown MAC
 * or an unreachable service gives an empty map. The callback runs on the main looper.
 */
public class BluetoothConfigFetcher {
    public static final String DEFAULT_URL = "http://127.0.0.1:8797/bluetooth/config";
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ConfigCallback {
        void onConfigLoaded(HashMap config);
    }

    public void fetchBluetoothConfig(String mac, final ConfigCallback callback) {
        HttpUrl url = HttpUrl.get(System.getProperty("bluetooth.config.url", DEFAULT_URL)).newBuilder()
                .addQueryParameter("mac", mac).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.log("TAG", "Bluetooth config unreachable: " + e);
                deliver(callback, new HashMap());
            }

            @Override
            public void onResponse(Call call, Response response) {
                HashMap config = new HashMap();
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        config = (HashMap) toJava(new JSONObject(r.body().string()));
                    }
                } catch (IOException | JSONException e) {
                    AppLog.log("TAG", "Bluetooth config unreadable: " + e);
                }
                deliver(callback, config);
            }
        });
    }

    private void deliver(final ConfigCallback callback, final HashMap config) {
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onConfigLoaded(config);
            }
        });
    }

    // JSON objects become HashMaps and arrays ArrayLists, as the channel carries them.
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap map = new HashMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
