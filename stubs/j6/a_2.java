// Shrunk audio recorder library (not served), data listener: working replacement, see i6.a_2.
package j6;

public interface a_2 {
    /** A chunk of PCM just read, while recording. */
    void a(byte[] data);
}
