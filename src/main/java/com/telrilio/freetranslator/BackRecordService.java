/*
 * Bound service that captures microphone audio as 16 kHz, 16-bit mono PCM while it stays in the
 * foreground. A client binds, obtains the instance through LocalBinder.getService, calls
 * startRecording, repeatedly pulls samples with readAudio, and ends with releaseRecorder. onCreate
 * posts the foreground notification and onUnbind removes it. audioFormat describes the same PCM
 * layout in the speech SDK's terms.
 */
package com.telrilio.freetranslator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;

import compat.NotificationChannelFactory;
import translator.AppLog;

public class BackRecordService extends Service {

    /**
     * Filled by startRecording with the recorder's own rate, sample size and channel count.
     */
    private AudioStreamFormat audioFormat;
    private AudioRecord recorder;

    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder{
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        BackRecordService getService(){
            return BackRecordService.this;
        }
    }

    public void startRecording(){
        audioFormat = AudioStreamFormat.getWaveFormatPCM(16000,(short)16,(short)1);
        int audioSource = MediaRecorder.AudioSource.DEFAULT;
        AudioFormat recordFormat = new AudioFormat.Builder().setSampleRate(16000).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build();
        recorder = new AudioRecord.Builder().setAudioSource(audioSource).setAudioFormat(recordFormat).build();
        recorder.startRecording();
        // foregroundStarted starts true and turns false only when startForeground throws, so the
        // notification is retried only after an earlier failure.
        if(!foregroundStarted){
            startForegroundNotification("TelriLio");
        }
    }

    public void releaseRecorder() {
        if(recorder != null) {
            // Nulling the field makes a second release call do nothing.
            recorder.release();
            recorder = null;
        }
    }

    public int readAudio(byte[] bufferRead) {
        // Blocks until the buffer fills or an error occurs; it returns the byte count or a
        // negative AudioRecord error code, and needs startRecording to have run without an
        // intervening releaseRecorder.
        return recorder.read(bufferRead, 0, bufferRead.length) ;
    }

    String channelId = "my_channel_01";
    int counter = 0;
    boolean foregroundStarted = true;
    Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.debug("TAG", "BackRecordService+onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("TAG", "BackRecordService+onCreate");
        startForegroundNotification("TelriLio");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("TAG", "BackRecordService+onStartCommand");
        // The system will not recreate this service after killing it; its lifetime follows the
        // bind.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.info("TAG", "onUnbind>>>>>");
        // Removes the foreground notification when the last client unbinds.
        stopForeground(true);
        return super.onUnbind(intent);
    }

    public void startForegroundNotification(String title) {
        String packageName = this.getPackageName();
        Intent nfIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; the PendingIntent is immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // On API 26+ a channel, keyed by the package name, must exist before the notification can
        // be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelFactory.create(packageName, "TelriLio", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this).setChannelId(packageName);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setContentTitle(title)
                .setContentText("TelriLio Translating")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .build();
        Notification notification = builder.build();
        try {
            // Notification id 1; the outcome is recorded for startRecording's retry.
            startForeground(1, notification);
            foregroundStarted = true;
        } catch (Exception e) {
            foregroundStarted = false;
            e.printStackTrace();
        }
    }
}
