package com.telrilio.freetranslator;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import translator.AppLog;

public class TextRecognizerHelper {

    public interface ResultCallback {
        void onResult(Map result);

        void onError(String errorMessage);
    }

    /**
     * Reads the text of the image at path with ML Kit. onResult gets "text" and "blocks", each
     * block a map of its "text" and its "rect" (left, top, right, bottom); onError gets the message
     * when the file is not an image or recognition fails.
     */
    public void recognize(Context context, String path, ResultCallback callback) {
        InputImage image;
        try {
            image = InputImage.fromFilePath(context, Uri.fromFile(new File(path)));
        } catch (IOException e) {
            AppLog.log("TAG", "ocr image error " + e);
            callback.onError(e.getMessage());
            return;
        }
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(image).addOnSuccessListener(new OnSuccessListener<Text>() {
            @Override
            public void onSuccess(Text text) {
                List<Map<String, Object>> blocks = new ArrayList<>();
                for (Text.TextBlock block : text.getTextBlocks()) {
                    Rect box = block.getBoundingBox();
                    Map<String, Object> rect = new HashMap<>();
                    rect.put("left", box.left);
                    rect.put("top", box.top);
                    rect.put("right", box.right);
                    rect.put("bottom", box.bottom);
                    Map<String, Object> item = new HashMap<>();
                    item.put("text", block.getText());
                    item.put("rect", rect);
                    blocks.add(item);
                }
                Map<String, Object> result = new HashMap<>();
                result.put("text", text.getText());
                result.put("blocks", blocks);
                callback.onResult(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLog.log("TAG", "ocr error " + e);
                callback.onError(e.getMessage());
            }
        });
    }
}
