/*
 * Reads text from a picture on the device and reports it with the box around each recognized
 * piece. recognize() builds a local analyzer for the given language, decodes the image with its
 * rotation applied, and analyses it asynchronously. Success and failure both pass a map to the
 * callback and then release the analyzer.
 */
package com.telrilio.freetranslator;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLLocalTextSetting;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import translator.BitmapUtils;

public class TextRecognizer2{
    /**
     * Replaced on every recognize call; release acts on the latest one.
     */
    private MLTextAnalyzer analyzer;

    public void recognize(String picPath,String lang,ResultCallback resultCallback) {
        MLLocalTextSetting setting = new MLLocalTextSetting.Factory()
                .setOCRMode(1)
                .setLanguage(lang)
                .create();
        analyzer = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting);
        Bitmap bitmap = BitmapUtils.decodeRotated(picPath);
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        analyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener() {
            public void handleResult(MLText mlText) {
                String text="";
                List<Map<String,Object>> list=new ArrayList<>();
                // Example: two pieces "ab" and "cd" give the text "ab>cd>" and a list of two boxes
                // in the same order, so the i-th box belongs to the i-th piece.
                for(int i=0;i<mlText.getBlocks().size();i++){
                    MLText.Block block= mlText.getBlocks().get(i);
                    for(int j=0;j<block.getContents().size();j++){
                        Map<String,Object> map=new HashMap<>();
                        text+=block.getContents().get(j).getStringValue()+">";
                        map.put("left",block.getContents().get(j).getBorder().left);
                        map.put("right", block.getContents().get(j).getBorder().right);
                        map.put("top",block.getContents().get(j).getBorder().top);
                        map.put("bottom",block.getContents().get(j).getBorder().bottom);
                        list.add(map);
                    }
                }
                // The result map holds "block", the list of left/right/top/bottom boxes, and
                // "str", the joined text.
                Map<String,Object> map=new HashMap<>();
                map.put("block",list);
                map.put("str",text);
                resultCallback.accept(map);
                release();
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((MLText) o);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure the map is empty, so a missing "str" key tells the caller the
                // analysis failed.
                Map<String,Object> map=new HashMap<>();
                resultCallback.accept(map);
                release();
            }
        });
    }

    /**
     * Does nothing before the first recognize call; an IOException from close is ignored.
     */
    public void release() {
        if (analyzer == null) {
            return;
        }
        try {
            analyzer.release();
            analyzer.close();
        } catch (IOException e) {
        }
    }
}
