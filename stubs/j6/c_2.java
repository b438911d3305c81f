// Shrunk audio recorder library (not served), result listener: working replacement, see i6.a_2.
package j6;

import java.io.File;

public interface c_2 {
    /** The finished recording, after stop. */
    void a(File file);
}
