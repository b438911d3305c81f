/*
 * Static pass-throughs to the AudioRecord recording-configuration API. One reads the record's
 * active configuration, one reports whether the client is silenced, and a pair registers and
 * removes a recording callback that runs on the given executor. Removing a callback needs the same
 * callback instance that was registered.
 */
package audio;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;

import java.util.concurrent.Executor;

public abstract class AudioRecordingCompat {

   public static AudioRecordingConfiguration getActiveConfiguration(AudioRecord record) {
      return record.getActiveRecordingConfiguration();
   }

   public static boolean isClientSilenced(AudioRecordingConfiguration configuration) {
      return configuration.isClientSilenced();
   }

   public static void registerRecordingCallback(AudioRecord record, Executor executor, AudioManager.AudioRecordingCallback callback) {
      record.registerAudioRecordingCallback(executor, callback);
   }

   public static void unregisterRecordingCallback(AudioRecord record, AudioManager.AudioRecordingCallback callback) {
      record.unregisterAudioRecordingCallback(callback);
   }
}
