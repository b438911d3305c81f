/*
 * Connects a Flutter method channel to Android-side features: speech recognition and synthesis,
 * audio routing, image overlay and OCR, offline translation models, chat rooms, a Bluetooth LE
 * device controller, and overlay and toast UI. initPlugin must run first. It creates the channel,
 * the single handler instance and the static helpers that onMethodCall, release and the other
 * static methods rely on. Calls from Dart arrive in onMethodCall, which picks a branch by method
 * name, reads the arguments, delegates the work, and answers the Result either at once or from a
 * callback. Events go back to Dart through channel.invokeMethod, posted on mainHandler, carrying
 * the Bluetooth address and name that registerBluetoothProfile records.
 */
package com.telrilio.freetranslator;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import translate.DownloadedModelLister;
import translate.LanguageIdentifier;
import translate.LanguageTranslator;
import translate.ModelDeleter;
import translate.ModelDownloader;
import translator.AppLog;
import translator.BitmapUtils;
import translator.GoogleReachability;
import translator.ToastHelper;
import translator.ZipExtractor;

/**
 * The constructor is private, so initPlugin creates the only instance. The instance fields for the
 * zip extractor, the OCR helpers and the config fetcher are created on first use and then reused.
 */
class TranslatorPlugin  implements  MethodChannel.MethodCallHandler{

   /**
    * Dart must open its MethodChannel under this same name, or no calls reach this handler and no
    * events reach Dart.
    */
   public static String channelName="com.test/name";
   private  static AudioSeesion audioSession;
   static  MethodChannel channel;
   private static BleGattManager deviceController;
   private static BluetoothA2dp a2dpProfile;
   private static BluetoothAdapter bluetoothAdapter;
   /**
    * bluetoothAddress and bluetoothName are set only in registerBluetoothProfile when a matching
    * A2DP device is found. Until then they are null and go out as null in every
    * notify.bluetoothaddress event.
    */
   static  String bluetoothAddress;
   static  String bluetoothName;
   /**
    * The no-argument Handler constructor binds to the Looper of the thread that loads this class.
    * All invokeMethod calls made from device callbacks are posted here, because Flutter channel
    * calls have to run on the platform main thread.
    */
   static  Handler mainHandler;
   private BluetoothConfigFetcher bluetoothConfigFetcher;

   /**
    * Starts at zero and goes up by one for each NotifyLocal call.
    */
   static  int notificationCount;
   private static Context appContext;
   private static AudioManager audioManager;
   boolean initialized = false;

   private static Translator translator;

   private ZipExtractor zipExtractor;
   private TextRecognizer2 textRecognizer;
   private TextRecognizerHelper textRecognizerHelper;

   static {
      mainHandler = new Handler();
      notificationCount=0;
   }


   /**
    * The context is stored in a static field that every static method shares. showNotification
    * casts it to MainActivity and gotowindowpermiss casts it to Activity, so those paths need
    * initPlugin to have been given an activity.
    */
   private TranslatorPlugin(Context context) {
         appContext = context;
   }

   /**
    * Returns the constant false, so isLocationEnabled always queries the LocationManager.
    */
   public static final boolean isDebugMode() {
      return false;
   }

   /**
    * Location counts as enabled when either provider is on. For example, GPS off with network
    * location on gives true, and only both off gives false.
    */
   public static final boolean isLocationEnabled(Context context) {
      if (isDebugMode()) {
         return true;
      }
      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      return isGpsEnabled || isNetworkEnabled;
   }

   boolean active = true;
   private static SpeechRecognitionHelper speechHelper;

   //----------------------------------------------------------------------------------------------
   public static void release() {
      speechHelper.unbindRecordService();
      deviceController.setLedEnabled(false);
      deviceController.stop();
      audioSession.unregisterReceiver();
   }
   /**
    * Shows nothing while MainActivity.isForeground is true. Otherwise it inflates a custom toast
    * layout. subtitle must be non-null because its length is read.
    */
   public static void showNotification(String title,String subtitle,String body){
      if(MainActivity.isForeground){
         return;
      }
         LayoutInflater inflater = ((MainActivity)appContext).getLayoutInflater();
         View layout = inflater.inflate(R.layout.view_notification_toast,  null);
         TextView titleView=  layout.findViewById(R.id.title);
         titleView.setText(title);
         TextView contentView=  layout.findViewById(R.id.content);
         // A non-empty subtitle is put on its own line above the body. For example, subtitle "A"
         // with body "B" gives "A\nB". That same combined text goes both to the view and to
         // ToastHelper.
         if(subtitle.length() >0){
            body=subtitle+"\n"+body;
            contentView.setText(body);
         }else{
            contentView.setText(body);
         }
         ToastHelper.showToast(4097,layout,body) ;
   }
   //----------------------------------------------------------------------------------------------
   //----------------------------------------------------------------------------------------------

   public static void initPlugin(FlutterEngine flutterEngine, Context context) {
      channel = new MethodChannel(flutterEngine.getDartExecutor(), channelName);
      TranslatorPlugin instance= new TranslatorPlugin(context);

      CloudSpeechManager.getInstance(context);
      // Runs the reachability check once at startup, with the context passed in.
      GoogleReachability.checkGoogleAvailability(context);
      audioSession = new AudioSeesion(context);

      ChatRoomManager.getInstance().setEventListener(channel);

      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      channel.setMethodCallHandler(instance);
      speechHelper = new SpeechRecognitionHelper(context, channel,audioSession);
      translator=new Translator();
      deviceController = BleGattManager.getInstance(context);
      // Every callback posts its invokeMethod to mainHandler rather than calling the channel on
      // the listener's own thread. The connection callbacks report the last recorded address and
      // name, with status "1" for connected, "2" for connecting and "0" for disconnected.
      deviceController.setListener(new BleGattManager.BleListener() {
         @Override
         public void onConnected() {
            AppLog.log("TAG","触发连接成功弹窗");
            mainHandler.post(new Runnable() {
                public void run() {
                    channel.invokeMethod("notify.bluetoothaddress", new HashMap(){{
                       put("address",bluetoothAddress);
                       put("name",bluetoothName);
                       put("status","1");
                    }});
                }
            });

         }

         @Override
         public void onButtonEvent(int type, int cmd) {
            AppLog.log("TAG","双语言触发按键");
            mainHandler.post(new Runnable() {
                public void run() {
                    // The callback's type goes out under the key "button" and its cmd under the
                    // key "type".
                    channel.invokeMethod("notify.twoplay", new HashMap(){{
                        put("button",type);
                        put("type",cmd);
                    }});
                }
            });
         }

          @Override
          public void onConnecting() {
              mainHandler.post(new Runnable() {
                  public void run() {
                      channel.invokeMethod("notify.bluetoothaddress", new HashMap(){{
                          put("address",bluetoothAddress);
                          put("name",bluetoothName);
                          put("status","2");
                      }});
                  }
              });
          }

          @Override
         public void onDataReceived() {
            AppLog.log("TAG","触发按键");
            mainHandler.post(new Runnable() {
                public void run() {
                    // The play-or-pause event carries no arguments.
                    channel.invokeMethod("notify.playorpause", null);
                }
            });

         }

         @Override
         public void disconnect() {
            mainHandler.post(new Runnable() {
                public void run() {
                    channel.invokeMethod("notify.bluetoothaddress",new HashMap(){{
                        put("address",bluetoothAddress);
                        put("name",bluetoothName);
                        put("status","0");
                    }});
                }
            });
         }
      });
   }

   /**
    * Sends the string to Dart under copyTransString. The static channel must already exist, so
    * initPlugin has to have run.
    */
   public static  void copyTranslation(final String str){
      TranslatorPlugin.channel.invokeMethod("copyTransString", str);
   }
   @Override
   public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
      if (call.method.equals("speaker")) {
         final String text = (String) call.argument("text");
         String language = (String) call.argument("language");
         final String voice=(String)call.argument("voice");
         // language must contain a hyphen. For example, "en-US" gives Locale("en","US"). A value
         // such as "en" splits into a single element, and reading langParts[1] then throws
         // ArrayIndexOutOfBoundsException.
         String[] langParts = language.split("-");

         final  Locale locale = new Locale(langParts[0], langParts[1]);
         AppLog.log("TAG","提交语音合成"+text);
         // When the audio route switched less than 1000 ms ago, synthesis is posted 1800 ms ahead,
         // otherwise 300 ms. For example, a switch 400 ms ago gives the 1800 ms delay.
         if (System.currentTimeMillis()-audioSession.lastSwitchTime<1000)
         mainHandler.postDelayed(()->{
            AppLog.log("TAG","延迟播放语音合成");
            CloudSpeechManager.getInstance(appContext).synthesize(text,locale,voice);
         }, 1800);
         else
            mainHandler.postDelayed(()->{
               AppLog.log("TAG","延迟播放语音合成");
               CloudSpeechManager.getInstance(appContext).synthesize(text,locale,voice);
            }, 300);

         // setListener runs synchronously now, while synthesize only runs after the posted delay,
         // so this listener is already registered when synthesis starts.
         CloudSpeechManager.getInstance(appContext).setListener(new CloudSpeechManager.PlaybackListener() {
            @Override
            public void onError() {
               AppLog.log("TAG","语音合成错误");
            }

            @Override
            public void onFinished() {
               AppLog.log("TAG","语音合成完成》》》》》"+audioSession.speakerOn);
               // After playback finishes with the speaker route active, the route goes back to the
               // earpiece 200 ms later.
               if (audioSession.speakerOn){
                  mainHandler.postDelayed(new Runnable(){
                     public void run() {
                        AppLog.log("TAG","准备切换耳机");
                        audioSession.switchToEarpiece();
                     }
                  }, 200);
               }
            }
         });
         // Answered at once, so true tells Dart the speech was queued, not that it was spoken.
         result.success(true);
      } else if(call.method.equals("imageaddtrans")){


         String path = (String)call.argument("path");
         ArrayList<String> trans = (ArrayList<String>)call.argument("trans");
         // Each rect map holds left, top, right and bottom as doubles, and intValue truncates
         // them. For example, 12.7 becomes 12.
         ArrayList<Map<String,Double>>rects = (ArrayList<Map<String,Double>>)call.argument("rects");
         ArrayList<Rect>rectlist=new ArrayList<>();
         for (Map<String,Double> item:rects){
            rectlist.add(new Rect(item.get("left").intValue(), item.get("top").intValue(),item.get("right").intValue(), item.get("bottom").intValue()));
         }

         // The decoded, processed image with the text overlay overwrites the file at path as a
         // JPEG, replacing the source image.
         Bitmap identi_bitmap=   BitmapUtils.identityBitmap(BitmapUtils.decodeRotated(path));
         Bitmap trans_bitmap= BitmapUtils.drawTextOverlay(identi_bitmap,trans, rectlist);
         BitmapUtils.saveBitmap(trans_bitmap, path, Bitmap.CompressFormat.JPEG);
         result.success(true);
      }else if(call.method.equals("rotaImage")) {
         String path = (String)call.argument("path");
         // Rewrites the file in place as a JPEG after decoding it through decodeRotated.
         Bitmap bitmap= BitmapUtils.decodeRotated(path);
         BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
         result.success(true);
      } else if(call.method.equals("speech.activate")) {
         // Binds the record service and turns on and starts the device controller. It then sends
         // the configuration locale in Locale.toString form, for example "en_US", before
         // answering.
         speechHelper.bindRecordService();
         deviceController.setLedEnabled(true);
         deviceController.start();
         Configuration conf = appContext.getResources().getConfiguration();
         Locale locale = conf.locale;
         channel.invokeMethod("speech.onCurrentLocale", locale.toString());
         result.success(true);
      } else if(call.method.equals("speech.loadmodel")) {
         String locale = (String)call.argument("locale");
         speechHelper.prepareOffline(locale);
         result.success(true);
      } else if(call.method.equals("speech.listen")) {
         String locale = (String)call.argument("locale");
         // These flags are unboxed from Boolean, so a missing argument throws
         // NullPointerException. speech.listen and speech.listentwo differ only in the third
         // argument passed to startListening, true here and false in the other.
         boolean isbluetooth=(Boolean)call.argument("isbluetooth");
         boolean isOffline=(Boolean)call.argument("isOffline");
         speechHelper.startListening(locale,isbluetooth,true,isOffline);
         result.success(true);
      }else if(call.method.equals("speech.listentwo")) {
         String locale = (String)call.argument("locale");
         boolean isbluetooth=(Boolean)call.argument("isbluetooth");
         boolean isOffline=(Boolean)call.argument("isOffline");
         speechHelper.startListening(locale,isbluetooth,false,isOffline);
         result.success(true);
      } else if(call.method.equals("speech.cancel")) {
         speechHelper.cancelRecognition();
         // The cancel branch answers false. The stop and destroy branches answer true.
         result.success(false);
      }else if(call.method.equals("speech.stop")) {
         speechHelper.stopListening();
         result.success(true);
      } else if(call.method.equals("speech.destroy")) {
         // Recognition is cancelled before the helper is destroyed.
         speechHelper.cancelRecognition();
         speechHelper.destroy();
         result.success(true);
      } else if(call.method.equals("playaudiofromspeaker")) {
         audioSession.switchToSpeaker();
         result.success(true);
      } else if(call.method.equals("playaudiofrombluetooth")) {
         audioSession.switchToEarpiece();
         result.success(true);
      } else if(call.method.equals("saveimagetogallery")) {
         String path = (String)call.argument("path");
         File file=new File(path);
         AppLog.log("TAG","保存图片至相册"+file.getPath());
         BitmapUtils.saveToGallery(file,appContext);
         result.success(true);
     } else if (call.method.equals("registerAudioButton")) {
         AppLog.log("TAG","注册蓝牙通知");
         // Answers true at once. The Bluetooth result reaches Dart later through
         // notify.bluetoothaddress events.
         registerBluetoothProfile();
         result.success(true);
      } else if (call.method.equals("checkgoogletts")) {
         //默认谷歌tts检查是否安装
         boolean isInstalled = false;
         try {
            // getApplicationInfo throws when the package is unknown. Because
            // MATCH_UNINSTALLED_PACKAGES is passed, an uninstalled package whose data is kept
            // still matches. If that call or switchEngine throws, isInstalled stays false.
            appContext.getPackageManager().getApplicationInfo(
                    "com.google.android.tts",PackageManager.MATCH_UNINSTALLED_PACKAGES);
            AppLog.log("TAG","检查是否存在googletts"+true);
            CloudSpeechManager.getInstance(appContext).switchEngine();
            isInstalled = true;
         }catch (Exception e){
            e.printStackTrace();
            AppLog.log("TAG","切换gtts报错》》》"+e.getMessage());
         }
         result.success(isInstalled);
      } else if (call.method.equals("downloadgoogletts")) {
         String language=call.argument("language");
         CloudSpeechManager.getInstance(appContext).downloadVoicePack(language);
         result.success(true);
      }else if (call.method.equals("unzipfile")) {
         String filepath=call.argument("filepath");
         // getDir("flutter") resolves to the app-private app_flutter directory, and models are
         // extracted into telrilio-offline/models/ inside it.
         String targetPath=appContext.getDir("flutter", Context.MODE_PRIVATE).getAbsolutePath() + "/telrilio-offline/models/";
         if (zipExtractor == null) {
            zipExtractor = new ZipExtractor();

         }
         try {
            zipExtractor.unzip(filepath, targetPath);
            result.success(true);
         }catch (Exception e){
            AppLog.log("TAG","模型文件解压缩失败"+e);
            result.success(false);
         }

      } else if (call.method.equals("bytenengineocr")) {
         // The recognizer is created on the first OCR call and reused. The result is answered from
         // its callback with the map it produces.
         if (textRecognizer==null){
            textRecognizer= new TextRecognizer2();
         }
         String uri=(String)call.argument("path");
         String language=(String)call.argument("language");
         textRecognizer.recognize(uri,language, new ResultCallback() {
                         @Override
                         public void accept(Map map) {
               result.success(map);
            }
         });
      }else  if(call.method.equals("loginIM")){
         // The "id" argument is the room id and "name" is passed as the user id.
         String roomId=(String)call.argument("id");
         String uid=(String)call.argument("name");
         String language=(String)call.argument("language");
         ChatRoomManager.getInstance().login(roomId,uid,language,new ChatRoomManager.LoginCallback() {
            @Override
            public void onComplete(boolean success) {
              result.success(success);
            }
         });

      }else  if(call.method.equals("createIMChat")){
         String roomId=(String)call.argument("id");
         ChatRoomManager.getInstance().createRoom(roomId, new ChatRoomManager.CreateRoomCallback() {
            @Override
            public void onComplete(boolean success) {
               result.success(success);
            }
         });
      }else  if(call.method.equals("joinIMChat")){
         String roomId=(String)call.argument("id");
         ChatRoomManager.getInstance().joinRoom(roomId, new ChatRoomManager.JoinRoomCallback() {
            @Override
            public void onComplete(boolean success) {
               result.success(success);
            }
         });
      }else  if(call.method.equals("sendMessageIMChat")){
         AppLog.log("TAG","androidplugin发送消息");
         String msg=(String)call.argument("message");
         ChatRoomManager.getInstance().sendMessage(msg, new ChatRoomManager.SendMessageCallback() {
            @Override
            public void onComplete(boolean success) {
               AppLog.log("TAG","androidplugin发送消息回调"+success);
               result.success(success);
            }
         });
      }else  if(call.method.equals("leftIMChat")){
         ChatRoomManager.getInstance().leaveRoom();
        result.success(true);
      }else  if(call.method.equals("getMerbers")){
         // Answered synchronously with whatever getMembers returns.
         result.success(ChatRoomManager.getInstance().getMembers());
      }else  if(call.method.equals("muteIMChat")){
         // muteIMChat calls enableBroadcast, and unmuteIMChat below calls disableBroadcast. Each
         // answers with the callback's success flag.
         ChatRoomManager.getInstance().enableBroadcast(new ChatRoomManager.EnableBroadcastCallback() {
            @Override
            public void onComplete(boolean success) {
               result.success(success);
            }
         });
      }else  if(call.method.equals("unmuteIMChat")){
         ChatRoomManager.getInstance().disableBroadcast(new ChatRoomManager.DisableBroadcastCallback() {
            @Override
            public void onComplete(boolean success) {
               result.success(success);
            }
         });
      }else  if(call.method.equals("isCreator")){
         result.success(ChatRoomManager.getInstance().isOwner());
      }else  if(call.method.equals("isbroadcast")){
         result.success(ChatRoomManager.getInstance().isBroadcastEnabled());
      }else  if(call.method.equals("removeTanslationcount")){
         // Does no work and only answers true.
         result.success(true);
      }else  if(call.method.equals("umengcount")){
         AppLog.log("TAG","初始化umeng");
         // The "address" argument is passed as the channel parameter to both preInit and init.
         String address=(String)call.argument("address");
         // Initialization runs only while UMConfigure.sChannel is empty. preInit is called before
         // init, and then automatic page collection is enabled.
         if (UMConfigure.sChannel.length() <=0){
            AppLog.log("TAG","初始化成功");
            UMConfigure.preInit(appContext,"YOUR_UMENG_APP_KEY", address);//友盟统计
            UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", address,UMConfigure.DEVICE_TYPE_PHONE, "");//友盟统计
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
         }
         result.success(true);
      }else if(call.method.equals("getcloundBluetooth")){
         // The fetcher is created once per plugin instance. The config map from its callback is
         // sent back to Dart unchanged.
         if (bluetoothConfigFetcher == null) {
            bluetoothConfigFetcher = new BluetoothConfigFetcher();
         }
         String mac=(String)call.argument("mac");
         bluetoothConfigFetcher.fetchBluetoothConfig(mac,new BluetoothConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(HashMap config) {
               AppLog.log("TAG","android蓝牙地址存在"+config);
               result.success(config);
            }
         });
      }else if(call.method.equals("TextRecognizer#processImage")){
         AppLog.log("TAG","google orc识别");
         String uri=(String)call.argument("path");
        // onError turns into a channel error with code "textRecognizerError" and the helper's
        // message.
        if (this.textRecognizerHelper==null){
           this.textRecognizerHelper=new TextRecognizerHelper();
        }
        this.textRecognizerHelper.recognize(appContext, uri, new TextRecognizerHelper.ResultCallback() {
            @Override
            public void onResult(java.util.Map ocrResult) {
               result.success(ocrResult);
            }
            @Override
            public void onError(String errorMessage) {
               result.error("textRecognizerError",errorMessage,null);
            }
         });
      }else if(call.method.equals("TelrilioTranslation")){
         AppLog.log("TAG","ByteEngine翻译引擎");
         final String sourcelanguage=call.argument("sourcelanguage");
         final String tarlanguage=call.argument("tarlanguage");
         final String text=call.argument("text");
         // The reply map pairs the translation with the original text. The languages in it are the
         // ones the callback reports, not the request arguments. Failures reuse the error code
         // "textRecognizerError".
         translator.translate(sourcelanguage, tarlanguage, text, new Translator.TranslateCallback() {
            @Override
            public void onTranslated(String translatedText, String sourceLang, String targetLang) {
               AppLog.log("TAG","ByteEngine翻译结果"+translatedText+";"+sourceLang);
               java.util.Map map=new HashMap();
                map.put("translate",translatedText);
                map.put("sourcetext",text);
               map.put("sourcelanguage",sourceLang);
               map.put("tarlanguage",targetLang);
               result.success(map);
            }
            @Override
            public void onError(String errorMessage) {
               AppLog.log("TAG","ByteEngine翻译错误"+errorMessage);
               result.error("textRecognizerError",errorMessage,null);
            }
         });
      }else if(call.method.equals("NotifyLocal")){
         final String title=call.argument("title");
         final String subtitle= call.argument("subtitle");
         final String body=call.argument("body");
         // The counter goes up even when showNotification returns early because the activity is in
         // the foreground.
         notificationCount= notificationCount +1;
         showNotification(title,subtitle,body);
         result.success(true);


      }else if(call.method.equals("isOpenLocation")){

         result.success(isLocationEnabled(appContext));



      }else if(call.method.equals("LanguageIdentifier#processText")) {
         final String text = (String) call.argument("text");
         final Map options = (Map) call.argument("options");
         // These ML-style handlers are given the Result and answer it themselves, so this branch
         // does not call it.
         LanguageIdentifier.INSTANCE.processText(text, options, result);
      } else if(call.method.equals("LanguageTranslator#processText")) {
         final String text = (String) call.argument("text");
         final Map options = (Map) call.argument("options");
         LanguageTranslator.INSTANCE.processText(text, options, result);
      } else if(call.method.equals("ModelManager#viewModels")) {
         DownloadedModelLister.INSTANCE.listDownloadedModels(result);
      } else if(call.method.equals("ModelManager#deleteModel")) {
         final String model = (String) call.argument("model");
         ModelDeleter.INSTANCE.deleteModel(model, result);
      }else if(call.method.equals("ModelManager#downloadModel")) {
         final String model = (String) call.argument("model");
         ModelDownloader.INSTANCE.downloadModel(model, result);
      }else if(call.method.equals("openthebackwindow")) {
         FloatingWindow.show(appContext);
         result.success(true);
      }else if(call.method.equals("closethebackwindow")) {
         FloatingWindow.hide();
         result.success(true);
      }else if(call.method.equals("checkwindowspermiss")) {
         result.success(canDrawOverlays(appContext));

      }else if(call.method.equals("gotowindowpermiss")) {
         // Answers true right after the settings screen is launched, before the user grants or
         // denies the permission. The outcome comes back to the activity with request code 200.
         requestOverlayPermission((Activity) appContext,200);
         result.success(true);
      }else if(call.method.equals("closeled")) {
         // Only the LED is switched off. The device controller keeps running until release.
         deviceController.setLedEnabled(false);
         result.success(true);
      }else if(call.method.equals("updataNotifyMessage")) {
         final String translation = (String) call.argument("translation");
         // Forwards the translation text to the bound record service.
         speechHelper.sendToService(translation);

         result.success(true);
      }else{
         result.notImplemented();
      }
   }





   /**
    * 检查悬浮窗的权限
    */
   public boolean canDrawOverlays(final Context context) {
      // Settings.canDrawOverlays exists from API 23 onward and reports whether this app may draw
      // over other apps.
      return Settings.canDrawOverlays(context);
   }

   /**
    * When the adapter is off, an error event with status "0" and error "404" is sent, but
    * execution still goes on to request the A2DP proxy.
    */
   public  void registerBluetoothProfile() {
      //获取默认蓝牙适配对象
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

      //判断蓝牙是否打开
      if (!bluetoothAdapter.isEnabled()) {
            channel.invokeMethod("notify.bluetoothaddress", new HashMap(){{
               put("address",bluetoothAddress);
               put("name",bluetoothName);
               put("status","0");
               put("error","404");
            }});
      }
      // getProfileProxy answers asynchronously, and the listener runs once the A2DP service
      // connects.
      bluetoothAdapter.getProfileProxy(appContext, new BluetoothProfile.ServiceListener() {
         @Override
         public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
            AppLog.log("TAG","蓝牙服务链接成功");
            if (profile == BluetoothProfile.A2DP) {
               AppLog.log("TAG","A2DP链接成功");
                a2dpProfile = (BluetoothA2dp) bluetoothProfile;
               if (a2dpProfile.getConnectedDevices().size()>=1){
                  AppLog.log("TAG","A2DP链接大于1");
                  // Each connected device whose address contains "30:23" anywhere is recorded and
                  // passed to connect. If several match, connect is called for each one and the
                  // last one's address and name remain.
                  for (int b=0;b<a2dpProfile.getConnectedDevices().size();b++){
                     if(a2dpProfile.getConnectedDevices().get(b).getAddress().indexOf("30:23")>=0){
                        AppLog.log("TAG","推送蓝牙地址"+bluetoothAddress);
                        bluetoothAddress= a2dpProfile.getConnectedDevices().get(b).getAddress();
                        bluetoothName=  a2dpProfile.getConnectedDevices().get(b).getName().toUpperCase();
                        // the device's control address uses the "31:23" prefix instead of "30:23"
                        String addressCode= bluetoothAddress.substring(5);
                        deviceController.connect("31:23"+addressCode);
                     }
                  }
               }else{
                  channel.invokeMethod("notify.bluetoothaddress", new HashMap(){{
                     put("address",bluetoothAddress);
                     put("name",bluetoothName);
                     put("status","0");
                     put("error","404");
                  }});
               }
            }
            // The proxy is closed once the device list has been read, so every registerAudioButton
            // call opens a fresh one.
            if (a2dpProfile  != null) {
               try {
                  bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile );
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         @Override
         public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
               // Clears the stored proxy when the A2DP service goes away, so later code never
               // reads a disconnected proxy.
               a2dpProfile = null;
            }
            AppLog.log("TAG","推送蓝牙地址onServiceDisconnected"+bluetoothAddress);
         }
      }, BluetoothProfile.A2DP);
   }










   public void requestOverlayPermission(final Activity activity, final int requestCode) {
      // The "package:" URI opens the overlay setting directly on this app's entry. The result
      // comes back through the activity's onActivityResult with the given requestCode.
      final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
      intent.setData(Uri.parse("package:" + activity.getPackageName()));
      activity.startActivityForResult(intent, requestCode);
   }


}
