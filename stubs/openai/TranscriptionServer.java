// Working replacement of the OpenAI transcription service (POST multipart "file" + "language" ->
// {"text": "..."}): an HTTP server on 127.0.0.1 that hands the WAV to pocketsphinx (English only).
// Start: java -cp <classes> openai.TranscriptionServer [port]  (default port 8765), then point the app
// at it with -Dopenai.transcription.url=http://127.0.0.1:<port>/v1/audio/transcriptions
package openai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import sphinx.Pocketsphinx;

/**
 * Answers a multipart POST on any path by running its "file" part through pocketsphinx and
 * replying {"text": ...}; unlike OpenAI's transcription endpoint, it checks no API key and ignores
 * the "model" field instead of requiring it.
 */
public final class TranscriptionServer {
    private final HttpServer server;

    private TranscriptionServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        TranscriptionServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Transcription server on http://127.0.0.1:" + server.port() + "/v1/audio/transcriptions");
    }

    /** Starts serving on 127.0.0.1 at this port (0: any free port). */
    public static TranscriptionServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TranscriptionServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return new TranscriptionServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
                answer(exchange, 400, "{\"error\":{\"message\":\"expected a multipart POST\"}}");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] audio = part(body, boundary, "file");
            byte[] language = part(body, boundary, "language");
            if (audio == null) {
                answer(exchange, 400, "{\"error\":{\"message\":\"no file\"}}");
                return;
            }
            // Any language not starting with "en" gets a 400 here, while OpenAI's service
            // transcribes many languages.
            if (language != null && !new String(language, StandardCharsets.UTF_8).trim().startsWith("en")) {
                answer(exchange, 400, "{\"error\":{\"message\":\"language not supported\"}}");
                return;
            }
            File wav = File.createTempFile("transcription", ".wav");
            try {
                Files.write(wav.toPath(), audio);
                // The upload goes to pocketsphinx as WAV whatever its format, while OpenAI also
                // accepts formats such as MP3.
                String text = Pocketsphinx.recognizeWav(wav);
                answer(exchange, 200, "{\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            } finally {
                wav.delete();
            }
        } catch (IOException | RuntimeException e) {
            answer(exchange, 500, "{\"error\":{\"message\":\"transcription failed\"}}");
        }
    }

    /** The content of the multipart part with this name, or null. */
    private static byte[] part(byte[] body, byte[] boundary, String name) {
        byte[] disposition = ("name=\"" + name + "\"").getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                return null;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int nameAt = indexOf(body, disposition, start);
            if (headersEnd > 0 && headersEnd < next && nameAt > 0 && nameAt < headersEnd) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2); // content ends before CRLF--boundary
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
