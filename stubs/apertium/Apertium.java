// Working replacement used by the translation stand-ins in stubs/: hands text to Debian's
// apertium for one language pair, named by two-letter codes ("en", "es", "ca", ...).
package apertium;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Apertium {
    private Apertium() {
    }

    /** The installed pair's mode name, such as "eng-spa" for en -> es, or null when none. */
    public static String mode(String from, String to) {
        String name = iso3(from) + "-" + iso3(to);
        return installedModes().contains(name) ? name : null;
    }

    public static List<String> installedModes() {
        List<String> modes = new ArrayList<>();
        try {
            Process process = new ProcessBuilder("apertium", "-l").start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            for (String line : out.split("\n")) {
                if (!line.trim().isEmpty()) {
                    modes.add(line.trim());
                }
            }
        } catch (IOException | InterruptedException e) {
            // No apertium: no pairs.
        }
        return modes;
    }

    /** Translates text from one language to another; throws when the pair is not installed. */
    public static String translate(String text, String from, String to) throws IOException {
        String mode = mode(from, to);
        if (mode == null) {
            throw new IOException("No translation pair " + from + "-" + to);
        }
        Process process = new ProcessBuilder("apertium", "-u", mode).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream out = process.getInputStream()) {
            String result = new String(out.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) {
                throw new IOException("apertium failed for " + mode);
            }
            return result;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static String iso3(String code) {
        return new Locale(code.split("[-_]")[0]).getISO3Language();
    }
}
