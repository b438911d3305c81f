/*
 * Robolectric tests for the app's Bluetooth jobs, driven through AppHost method calls and checked
 * by the calls the app sends back to Dart. One test walks the audio-button path: adapter off, then
 * a headset found over A2DP, then a GATT connection driven by hand through its callback, key
 * events, disconnect, reconnect and shutdown. The other tests check the per-address config fetched
 * from a local ConfigServer and the logged outcome of the reachability check.
 */
package com.telrilio.freetranslator;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bluetoothcloud.ConfigServer;
import host.AppHost;
import io.flutter.plugin.common.MethodCall;
import translator.GoogleReachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    /** The latest notify.bluetoothaddress the app sent. */
    private static Map lastStatus(AppHost host) {
        // Scans under the list's lock because the app may append calls from another thread. A
        // later match overwrites an earlier one, and null means none was sent.
        Map last = null;
        synchronized (host.calls) {
            for (MethodCall call : host.calls) {
                if (call.method.equals("notify.bluetoothaddress")) {
                    last = (Map) call.arguments;
                }
            }
        }
        return last;
    }

    @Test
    public void audioButtonConnectsTheDeviceAndForwardsItsEvents() {
        // The manager is a process-wide singleton: let this app start make its own.
        ReflectionHelpers.setStaticField(BleGattManager.class, "instance", null);
        AppHost host = AppHost.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // While the adapter is off, the registerAudioButton reply is still true; the disabled
        // state reaches Dart only through notify.bluetoothaddress.
        shadowOf(adapter).setEnabled(false);
        assertEquals(true, host.call("registerAudioButton", new HashMap()).await(1000));
        AppHost.waitMs(50);
        Map off = (Map) host.awaitCall("notify.bluetoothaddress", 1000).arguments;
        assertEquals("0", off.get("status"));
        assertEquals("404", off.get("error"));

        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("30:23:AA:BB:CC:DD");
        shadowOf(headset).setName("Telrilio t1");
        // The headset is offered as the A2DP profile proxy so that the second registration finds a
        // connected device.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Cleared so that lastStatus reads only what the second registration sends.
        host.calls.clear();
        assertEquals(true, host.call("registerAudioButton", new HashMap()).await(1000));
        AppHost.waitMs(50);
        assertEquals("2", lastStatus(host).get("status"));

        // The test expects exactly one GATT connection to this address, which differs from the
        // headset's address only in its first byte.
        BluetoothDevice button = adapter.getRemoteDevice("31:23:AA:BB:CC:DD");
        assertEquals(1, shadowOf(button).getBluetoothGatts().size());
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        BluetoothGattCallback device = shadowOf(gatt).getGattCallback();
        // The device answers through the callback; the MTU answer is held back, since it leads to
        // subscribeCharacteristics, whose service UUIDs were removed from the source.
        shadowOf(gatt).setGattCallback(null);
        device.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        device.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        AppHost.waitMs(50);
        Map connected = lastStatus(host);
        // Once services are discovered, the status becomes "1" and carries the headset's address
        // and its name in upper case.
        assertEquals("1", connected.get("status"));
        assertEquals("30:23:AA:BB:CC:DD", connected.get("address"));
        assertEquals("TELRILIO T1", connected.get("name"));

        // The value {1, 1, 1} is what this test expects to raise notify.playorpause.
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        key.setValue(new byte[]{1, 1, 1});
        device.onCharacteristicChanged(gatt, key);
        assertTrue(host.awaitCall("notify.playorpause", 1000) != null);

        host.calls.clear();
        device.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppHost.waitMs(50);
        assertEquals("0", ((Map) host.awaitCall("notify.bluetoothaddress", 1000).arguments).get("status"));
        // ...and the manager connects again at once.
        assertEquals(2, shadowOf(button).getBluetoothGatts().size());
        assertTrue(shadowOf(gatt).isClosed());

        assertEquals(true, host.call("closeled", new HashMap()).await(1000));
        assertEquals(true, host.call("speech.activate", new HashMap()).await(1000));
        // After these calls, one LE scan callback is registered. host.stop must unregister it and
        // close the second GATT, which is the reconnection.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        host.stop();
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
        assertTrue(shadowOf(shadowOf(button).getBluetoothGatts().get(1)).isClosed());
    }

    @Test
    public void cloudBluetoothConfigComesFromTheService() throws Exception {
        // The JSON maps an address to its config. Port 0 lets ConfigServer pick a free port, and
        // the system property points the app at it.
        File json = File.createTempFile("bluetooth", ".json");
        json.deleteOnExit();
        Files.writeString(json.toPath(), "{\"31:23:AA:BB:CC:DD\":{\"name\":\"T1\",\"keys\":[1,2]}}");
        ConfigServer server = new ConfigServer(json, 0).start();
        System.setProperty("bluetooth.config.url", server.url());
        try {
            AppHost host = AppHost.start();
            Map config = (Map) host.call("getcloundBluetooth", Map.of("mac", "31:23:AA:BB:CC:DD")).await(5000);
            assertEquals("T1", config.get("name"));
            assertEquals(java.util.List.of(1, 2), config.get("keys"));
            // An address absent from the JSON yields an empty map, not an error.
            assertEquals(new HashMap(), host.call("getcloundBluetooth", Map.of("mac", "00:11:22:33:44:55")).await(5000));
            server.stop();
            // With the server stopped, the call still completes with an empty map; it is given up
            // to 15 seconds.
            assertEquals(new HashMap(), host.call("getcloundBluetooth", Map.of("mac", "31:23:AA:BB:CC:DD")).await(15000));
        } finally {
            // Repeated in finally so that a failed assertion still stops the server and clears the
            // property before later tests run.
            server.stop();
            System.clearProperty("bluetooth.config.url");
        }
    }

    @Test
    public void googleReachabilityCheckEndsWithItsAnswer() {
        AppHost.start();
        String answer = null;
        // Polls the "TAG" log every 100 ms for up to 15 seconds; within one pass, the last
        // matching entry wins.
        for (int waited = 0; answer == null && waited < 15000; waited += 100) {
            AppHost.waitMs(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
                if (item.msg.startsWith("google")) {
                    answer = item.msg;
                }
            }
        }
        // The queue answers either way; offline (as here) the request fails and the flag stays false.
        assertTrue(answer != null);
        // The logged message starts with the prefix checked here exactly when googleReachable is
        // true, so the log and the flag agree.
        assertEquals(answer.startsWith("google可以"), GoogleReachability.googleReachable);
    }
}
