// Stand-in for the Microsoft Speech SDK's PullAudioInputStreamCallback (plain: the app's audio source).
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PullAudioInputStreamCallback {
    /** Fills the buffer and returns the byte count; 0 or less ends the stream. */
    public abstract int read(byte[] dataBuffer);

    public abstract void close();
}
