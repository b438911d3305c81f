/*
 * Tracks and switches the phone's audio route among wired headset, Bluetooth SCO, loudspeaker and
 * earpiece. The constructor registers an AudioInputReceiver, whose broadcasts flow into
 * handleBroadcast. That method updates headsetConnected and scoConnected, sets AudioManager mode
 * and routing on SCO changes, and calls the AudioRouteListener. switchToSpeaker and
 * switchToEarpiece flip speakerOn and reroute: through AudioManager on API 28+, through reflective
 * AudioSystem calls below that. unregisterReceiver must be called when the session ends, because
 * the registered receiver keeps the context and this object reachable.
 */
package com.telrilio.freetranslator;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import translator.AppLog;

public class AudioSeesion {

    /**
     * Set only by headset plug broadcasts: true when both state and microphone are 1, false for
     * any other plug event.
     */
    private boolean headsetConnected;
    /**
     * Guard read by both switch methods; SCO connect and disconnect broadcasts also force it back
     * to false.
     */
    public boolean speakerOn = false;
    // 切换音频通道后的等待时间（毫秒）
    private long delayMs = 0;
    // 音频路由广播接收器
    private AudioInputReceiver receiver;
    private AudioManager audioManager;
    /**
     * Kept for registering and unregistering the receiver after construction.
     */
    private Context context;
    // 蓝牙SCO是否建立连接
    protected boolean scoConnected = false;
    // 上次切换的时间
    public long lastSwitchTime = 0;
    /**
     * Optional callback for SCO transitions; every call site checks it for null.
     */
    private AudioRouteListener listener;

    public interface AudioRouteListener{
        void onScoDisconnected();
        void onScoConnected();
    }

    /**
     * Registration happens here, so broadcasts can arrive as soon as the constructor returns, even
     * before setListener is called.
     */
    public AudioSeesion(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        // 注册监听器
        registerReceiver();
    }
    // 蓝牙监听
    public class AudioInputReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to the outer instance so all route state stays in the session object.
            handleBroadcast(context, intent);
        }
    }

    /**
     * Dispatches on the broadcast action; only plug, device-disconnect and SCO-updated actions
     * change any state.
     */
    private void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // 有线耳机的插入拔出动作
        if(action.equals(Intent.ACTION_HEADSET_PLUG)){
            AppLog.debug("TAG", "ACTION_HEADSET_PLUG");
            // Missing extras default to -1, which never equals 1, so an incomplete intent counts
            // as unplugged; headphones without a mic (state 1, microphone 0) also leave
            // headsetConnected false.
            int state = intent.getIntExtra("state", -1);
            int microphone = intent.getIntExtra("microphone", -1);
            boolean hasMicroPhone = microphone == 1;
            if(hasMicroPhone && (state == 1)){
                headsetConnected = true;
            } else {
                headsetConnected = false;
            }
        } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        } else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        } else if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            if(state == BluetoothAdapter.STATE_CONNECTED){

            } else if (state == BluetoothAdapter.STATE_DISCONNECTED){
                // A device disconnect tears down SCO; any exception is dropped so the broadcast
                // callback does not crash.
                try {
                    stopSco();
                } catch (Exception e){
                }
            }
        } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            AppLog.debug("TAG", "ACTION_SCO_AUDIO_STATE_UPDATED" + state);
            // On SCO loss the listener is notified first, then the route is restored: speaker off,
            // SCO routing off, normal mode.
            if(state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED){
                scoConnected = false;
                stopSco();
                if(listener != null){
                    listener.onScoDisconnected();
                }
                audioManager.setSpeakerphoneOn(false);
                speakerOn = false;
                audioManager.setBluetoothScoOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED){
                // On SCO up, routing is set to SCO in communication mode before the listener runs,
                // so the listener sees the final route.
                scoConnected = true;
                audioManager.setSpeakerphoneOn(false);
                speakerOn = false;
                audioManager.setBluetoothScoOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if(listener != null){
                    listener.onScoConnected();
                }
            }
        }
    }

    /**
     * An existing receiver is unregistered first, so repeated calls keep at most one registration;
     * any registration failure is silently dropped.
     */
    private void registerReceiver(){
        try {
            if(receiver != null){
                unregisterReceiver();
            }
            receiver = new AudioInputReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(receiver, filter);
        } catch (Exception e){

        }

    }


    /**
     * 切换到听筒
     */
    public void switchToEarpiece() {
        // speakerOn starts false, so this does nothing until switchToSpeaker has run at least
        // once.
        if (speakerOn == false) {
            return;
        }
        speakerOn = false;
        // Public timestamp of the last real switch; calls that return early leave it unchanged.
        lastSwitchTime = System.currentTimeMillis();
        AppLog.debug("Tag", "切换耳机");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppLog.debug("TAG", "sdk27耳机播放+PhoneState");
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                // Waits a tenth of delayMs; with delayMs at 0 this returns at once.
                Thread.sleep(delayMs / 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }else{
            // 旧版本通过反射调用 AudioSystem 切换音频路由
            try {
                audioManager.setSpeakerphoneOn(false);
            } catch (Exception e) {
                // nop
            }
            try {
                Class<?> audioSystem =  Class.forName("android.media.AudioSystem");
                audioSystem.getMethod("setForceUse",new Class[] { int.class, int.class })
                        .invoke(null, new Object[] { 0, 0 });
                audioSystem.getMethod("setPhoneState",new Class[] { int.class })
                        .invoke(null, new Object[] { 0 });
            } catch (Exception e) {
                // nop
            }
            try {
                Class<?> audioSystem =  Class.forName("android.media.AudioSystem");
                audioSystem.getMethod("setForceUse",new Class[] { int.class, int.class })
                        .invoke(null, new Object[] { 2, 0 });
                audioSystem.getMethod("setPhoneState",new Class[] { int.class })
                        .invoke(null, new Object[] { 0 });
            } catch (Exception e) {
                // nop
            }
            try {
                Class<?> audioSystem =  Class.forName("android.media.AudioSystem");
                audioSystem.getMethod("setForceUse",new Class[] { int.class, int.class })
                        .invoke(null, new Object[] { 1, 0 });
                audioSystem.getMethod("setPhoneState",new Class[] { int.class })
                        .invoke(null, new Object[] { 0 });
            } catch (Exception e) {
                // nop
            }
            try {
                Class<?> audioSystem =  Class.forName("android.media.AudioSystem");
                audioSystem.getMethod("setForceUse",new Class[] { int.class, int.class })
                        .invoke(null, new Object[] { 1, 0 });
                audioSystem.getMethod("setPhoneState",new Class[] { int.class })
                        .invoke(null, new Object[] { 0 });
            } catch (Exception e) {
                // nop
            }
            try {
                Class<?> audioSystem =  Class.forName("android.media.AudioSystem");
                audioSystem.getMethod("setForceUse",new Class[] { int.class, int.class })
                        .invoke(null, new Object[] { 1, 0 });
                audioSystem.getMethod("setPhoneState",new Class[] { int.class })
                        .invoke(null, new Object[] { 0 });
            } catch (Exception e) {
                // nop
            }
            try {
                // Waits half of delayMs for the older route change to settle.
                Thread.sleep(delayMs / 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换到外音
     */
    public void switchToSpeaker() {
        // Repeated calls while already on speaker return without touching routing or
        // lastSwitchTime.
        if(speakerOn){
            return;
        }
        AppLog.debug("Tag", "切换外放");
        speakerOn = true;
        lastSwitchTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppLog.debug("TAG", "sdk28外放+PhoneState");
            // Mode goes to normal and then to communication, and only then is speakerphone
            // enabled; after that music volume is set to its maximum, with the flag suppressing
            // the feedback sound and vibration.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            try {
                Thread.sleep(delayMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Pre-28 path: enable speakerphone, then force routing through hidden AudioSystem
            // methods; a reflection failure is only printed.
            audioManager.setSpeakerphoneOn(true);
            try {
                Class<?> audioSystem = Class.forName("android.media.AudioSystem");
                audioSystem.getMethod("setForceUse", new Class[] { int.class, int.class })
                        .invoke(null, 1, 1);// FOR_MEDIA = 1, FORCE_SPEAKER = 1
                audioSystem.getMethod("setPhoneState",new Class[] { int.class })
                        .invoke(null, 2);// MODE_IN_CALL = 2
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops callbacks.
     */
    public void setListener(AudioRouteListener listener){
        this.listener = listener;
    }

    public void startSco() {
        try {
            // When SCO is not available off-call the flag is set directly and no SCO link is
            // started; otherwise scoConnected becomes true only later, from the
            // SCO_AUDIO_STATE_UPDATED connected broadcast.
            if (!audioManager.isBluetoothScoAvailableOffCall()) {
                scoConnected = true;
            } else {
                audioManager.startBluetoothSco();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public void stopSco() {
        try {
            AppLog.debug("TAG", "stopSco");
            // Stops only when SCO is currently on, so calling it from both the disconnect handlers
            // and client code does no harm.
            if(audioManager.isBluetoothScoOn()){
                audioManager.stopBluetoothSco();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public void unregisterReceiver(){
        try {
            // Clearing the field makes a second call do nothing; exceptions are dropped.
            if(receiver != null){
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e){

        }
    }
}
