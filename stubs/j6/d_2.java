// Shrunk audio recorder library (not served), state listener: working replacement, see i6.a_2.
package j6;

public interface d_2 {
    /** The new state, as the ordinal of com.zlw.main.recorderlib.recorder.b_2.f_2. */
    void a(int state);
}
