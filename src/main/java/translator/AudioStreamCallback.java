/*
 * Adapts a BackRecordService to a pull audio stream for the speech SDK: recording starts as soon
 * as the callback is built, each read pulls recorder bytes into the SDK's buffer, and close
 * releases the recorder.
 */
package translator;

import com.telrilio.freetranslator.BackRecordService;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

public class AudioStreamCallback extends PullAudioInputStreamCallback {
    BackRecordService recordService;
    public AudioStreamCallback(BackRecordService recordService) {
        this.recordService=recordService;
        recordService.startRecording();
    }
    @Override
    public int read(byte[] buffer) {
        return recordService.readAudio(buffer);
    }

    @Override
    public void close() {
        recordService.releaseRecorder();
    }
}
