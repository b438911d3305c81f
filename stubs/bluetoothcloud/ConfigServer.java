// Replacement for the cloud service holding the Bluetooth devices' configurations (working
// replacement): an HTTP server on 127.0.0.1 answering GET /bluetooth/config?mac=MAC with the JSON
// object that a JSON file {"MAC": {...}, ...} holds for that MAC (upper-case keys), or 404 and {}.
// Run: ConfigServer FILE [PORT] (port 8797 by default, the address BluetoothConfigFetcher uses).
package bluetoothcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    public static final int DEFAULT_PORT = 8797;
    private final JSONObject configs;
    private final HttpServer server;

    public ConfigServer(File json, int port) throws IOException, JSONException {
        configs = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bluetooth/config", this::answer);
    }

    public ConfigServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bluetooth/config";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String mac = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("mac=")) {
                mac = URLDecoder.decode(pair.substring(4), "UTF-8").toUpperCase();
            }
        }
        JSONObject config = configs.optJSONObject(mac);
        byte[] body = (config == null ? "{}" : config.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        ConfigServer server = new ConfigServer(new File(args[0]), port).start();
        System.out.println("Bluetooth configuration service on " + server.url());
    }
}
