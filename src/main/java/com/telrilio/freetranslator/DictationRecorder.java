/*
 * Records 16 kHz 16-bit WAV audio with RecordManager and turns it into text with OfflineRecognizer
 * and the model read by loadModel. While recording, every chunkThreshold data chunks the whole
 * audio captured since start() is queued for recognition on a thread pool, and the text goes to
 * onPartialResult only if recording is still running. When the recorder delivers the finished
 * file, it is recognized on a new thread and the text goes to onResult. Both paths pull the text
 * out of the recognizer's byte result by finding a marker and a length byte, so loadModel must run
 * before recognition starts.
 */
package com.telrilio.freetranslator;

import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;

import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import translator.AppLog;
import translator.OfflineRecognizer;

public class DictationRecorder{
    private Context context;
    private byte[] modelData;
    private String modelDir;
    private File recordedFile;
    /**
     * Number of data chunks between partial recognitions. For example, with 1280-byte chunks each
     * pass adds 23040 bytes of audio before the next one.
     */
    int chunkThreshold=18;
    /**
     * Reset to 0 by start() and after each partial pass.
     */
    int chunkCounter=0;
    private DictationListener listener;
    byte[] audioBuffer;
    /**
     * Collects every chunk since the last start() and is not reset in between. Each partial pass
     * therefore recognizes all the audio so far, and later passes take longer.
     */
    ByteArrayOutputStream outputStream;
    /**
     * With zero core threads, tasks wait in the queue and run one at a time on a single worker
     * until 50 are pending; only then are extra threads started, up to 15. A task refused beyond
     * that throws RejectedExecutionException, which onData's catch swallows, so that partial is
     * dropped.
     */
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 15, 40L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));

    interface DictationListener{
        public void onPartialResult(String str);
        public void onResult(String str);
    }
    /**
     * Configures the RecordManager singleton, so these format, sample-rate and directory settings
     * apply wherever that recorder is used.
     */
    public DictationRecorder(Context context) {
        this.context = context;
        RecordManager.getInstance().init((Application) context.getApplicationContext(),false);
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.WAV);
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setSampleRate(16000));
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        String RECORD_PATH = String.format(Locale.getDefault(), "%s/Record/samplevendor/",context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        RecordManager.getInstance().changeRecordDir(RECORD_PATH);
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
            }
        });
        RecordManager.getInstance().setRecordDataListener(new RecordDataListener() {
            @Override
            public void onData(byte[] bytes) {
                // Null or empty chunks are neither stored nor counted.
                if(bytes!=null&&bytes.length>0){
                    chunkCounter++;
                    try {
                        if (audioBuffer == null) {
                            audioBuffer = new byte[bytes.length * chunkThreshold];
                        }
                        AppLog.log("TAG",""+bytes.length+""+chunkCounter+""+audioBuffer.length);
                        outputStream.write(bytes);
                        // Example: on the 18th chunk all 18 chunks so far are recognized and the
                        // counter returns to 0; on the 36th chunk all 36 are recognized.
                        if(chunkCounter==chunkThreshold){
                            InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
                            recognizeStream(is);
                            chunkCounter=0;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File file) {
            	// Runs when the recorder hands back the finished file and produces the final
            	// result.
            	recordedFile=file;
               recognizeFile(recordedFile);
            }
        });
    }
    /**
     * Reads the stream to its end in 1280-byte pieces, buffering everything in memory, and returns
     * the total. The stream is closed on success. Any failure yields 0, because the count is set
     * only after the loop.
     */
    public static int countBytes(InputStream in){
    	int len=0;
    	try {
    		 ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();
    		 byte[] buffer = new byte[1280];
             int bytesRead = 0;
             while((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
            	 byteArrStream.write(buffer, 0, bytesRead);
             }  
            len=byteArrStream.toByteArray().length;
            in.close();
		} catch (Exception e) {
		}
        return len;
    }

    /**
     * Synchronized so that partial results from pool threads reach the listener one at a time. A
     * result that arrives after recording has stopped is dropped, so it cannot come after the
     * final one.
     */
    private synchronized void onRecognized(String hypotheses){
        if (listener != null) {
            if (RecordManager.getInstance().getState() == RecordHelper.RecordState.RECORDING){
                listener.onPartialResult(hypotheses);
            }
        }
    }
    
    /**
     * countBytes reads and closes its stream, so a second stream is opened for the recognizer. The
     * final text reaches onResult from a new thread, not from the caller's thread.
     */
    private void recognizeFile(File file) {
        try {
        	int countBytes=countBytes(new FileInputStream(file));
        	AppLog.log("TAG","总的识别长度"+countBytes);
            InputStream is = new FileInputStream(file);
            final OfflineRecognizer recognizer = OfflineRecognizer.create(is, modelData, modelDir);
            new Thread(){
            	public void run() {
                	byte[] result=recognizer.run(new byte[]{});
                	String bytesStr="";
                	for(int i=0;i<result.length;i++){
                		bytesStr+=Integer.toHexString(result[i]&0xFF);
                	}
                	AppLog.log("TAG",""+bytesStr);
                	int sindex=0;
                	int bytesLength=0;
                	// locate the length byte of the recognized text in the result; a marker reads up to
                	// seven bytes past it
                	for(int i=0;i+7<result.length;i++){
                		// Example: if bytes 10 and 11 match the marker and byte 15 is 0x0a, the
                		// length comes from byte 16 and the text starts at byte 17. If byte 16 is
                		// 0x0a instead, the length comes from byte 17 and the text from byte 18.
                		// No match leaves the length at 0 and gives an empty string.
                		if(result[i]==(byte)0x7a&&result[i+1]==(byte)0x46){
                    		AppLog.log("TAG","");
	                		if(result[i+5]==(byte)0x0a){
                    			AppLog.log("TAG","隔1位获取长度");
	            				// Masked to unsigned, so the length ranges from 0 to 255.
	            				bytesLength=result[i+6]&0xFF;
	            				sindex=i+7;
	                    		break;
	                		}else if(result[i+6]==(byte)0x0a){
                    			AppLog.log("TAG","隔2位获取长度");
	            				bytesLength=result[i+7]&0xFF;
	            				sindex=i+8;
	                    		break;
	                		}
                		}
                	}
                	AppLog.log("TAG",""+bytesLength+""+sindex);
                	// For a modelDir containing this fragment the length is halved; for example,
                	// 12 becomes 6.
                	if(modelDir.indexOf("")>-1){
                		bytesLength=bytesLength/2;
                	}
                	byte[] hypotheses_ = new byte[bytesLength];
                	int j=0;
                	for(int i=sindex;i<sindex+bytesLength;i++){
                		hypotheses_[j]=result[i];
                		j++;
                	}
        			// The bytesLength bytes copied from sindex are decoded as UTF-8.
        			String hypotheses=new String(hypotheses_ ,Charset.forName("UTF-8"));
        			if(listener!=null){
        				listener.onResult(hypotheses);
        			}
                }
            }.start();
        }catch(FileNotFoundException e){
        	e.printStackTrace();
        	listener.onResult("");
        	stop();
        }
    }

    /**
     * Uses the same extraction as recognizeFile but does not halve the length. The text goes
     * through onRecognized, so it is dropped once recording has ended, and failures inside the
     * task are only printed.
     */
    private void recognizeStream(InputStream is) {
        Runnable recognizeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineRecognizer recognizer = OfflineRecognizer.create(is, modelData, modelDir);
                    byte[] result=recognizer.run(new byte[]{});
                    int sindex=0;
                    int bytesLength=0;
                    for(int i=0;i+7<result.length;i++){
                		if(result[i]==(byte)0x7a&&result[i+1]==(byte)0x46){
	                		if(result[i+5]==(byte)0x0a){
	            				bytesLength=result[i+6]&0xFF;
	            				sindex=i+7;
	                    		break;
	                		}else if(result[i+6]==(byte)0x0a){
	            				bytesLength=result[i+7]&0xFF;
	            				sindex=i+8;
	                    		break;
	                		}
                		}
                	}
                    AppLog.log("TAG",""+bytesLength+""+sindex);
                	byte[] hypotheses_ = new byte[bytesLength];
                	int j=0;
                	for(int i=sindex;i<sindex+bytesLength;i++){
                		hypotheses_[j]=result[i];
                		j++;
                	}
        			String hypotheses=new String(hypotheses_ ,Charset.forName("UTF-8"));
        			AppLog.log("TAG",""+hypotheses);
                    onRecognized(hypotheses);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executor.execute(recognizeRunnable);
    }

    /**
     * Reads dictation.config from modelDir into modelData, sized by the file length. A missing
     * file gives a zero-length array, and read errors are only printed.
     */
    public void loadModel(String modelDir){
        this.modelDir=modelDir;
        File file_ = new File(this.modelDir+"/dictation.config");
        modelData = new byte[(int) file_.length()];
        FileInputStream fis_ = null;  
        BufferedInputStream bis_ = null;  
        try {  
        	fis_ = new FileInputStream(file_);  
        	bis_ = new BufferedInputStream(fis_);   
        	bis_.read(modelData,0,modelData.length);  
        } catch (FileNotFoundException e) {  
        	e.printStackTrace();  
        } catch (IOException e) {  
        	e.printStackTrace();  
        } finally {
        	try {
        		if (bis_ != null) bis_.close();
        	} catch (IOException e) {
        	}
        }
    }
    /**
     * Stops any running recording first. Counters and buffers are reset so this session's partials
     * start from empty audio, and the new listener replaces the old one.
     */
    public void start(DictationListener listener){
        this.listener=listener;
        if(RecordManager.getInstance().getState()== RecordHelper.RecordState.RECORDING){
            RecordManager.getInstance().stop();
        }
        chunkCounter=0;
        audioBuffer=null;
        outputStream=new ByteArrayOutputStream();
        RecordManager.getInstance().start();
    }

    /**
     * Does nothing unless recording is in progress. The final recognition then arrives through the
     * result listener set in the constructor, when the recorder hands over the file.
     */
    public void stop(){
        if(RecordManager.getInstance().getState()== RecordHelper.RecordState.RECORDING){
            RecordManager.getInstance().stop();
            try {
                outputStream.close();
            }catch (Exception e){}

        }
    }
}
