// Plain stand-in for a shrunk analytics library (d5.*, not served): the setting MainActivity hands
// to the builder's f(...).
package d5;

public enum d_2 {
    d
}
