// Working replacement used by the speech stand-ins in stubs/: hands 16 kHz 16-bit mono audio to
// Debian's pocketsphinx (pocketsphinx_continuous, US English model) and returns what it heard.
package sphinx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class Pocketsphinx {
    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";

    private Pocketsphinx() {
    }

    /** The words heard in a WAV file; empty when none. */
    public static String recognizeWav(File wav) throws IOException {
        Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getAbsolutePath(),
                "-hmm", MODEL + "en-us", "-lm", MODEL + "en-us.lm.bin", "-dict", MODEL + "cmudict-en-us.dict",
                "-logfn", "/dev/null").redirectErrorStream(false).start();
        try (InputStream in = process.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return String.join(" ", text.trim().split("\\s+")).trim();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** The words heard in raw 16 kHz 16-bit mono PCM. */
    public static String recognizePcm(byte[] pcm) throws IOException {
        File wav = File.createTempFile("speech", ".wav");
        try {
            writeWav(wav, pcm);
            return recognizeWav(wav);
        } finally {
            wav.delete();
        }
    }

    /** Writes raw 16 kHz 16-bit mono PCM as a WAV file. */
    public static void writeWav(File file, byte[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    /** The PCM samples of a WAV file (the bytes after its 44-byte header). */
    public static byte[] readPcm(InputStream wav) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wav.transferTo(out);
        byte[] all = out.toByteArray();
        return all.length <= 44 ? new byte[0] : java.util.Arrays.copyOfRange(all, 44, all.length);
    }
}
