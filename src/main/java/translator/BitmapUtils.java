/*
 * Static bitmap helpers for a photo-translation flow. decodeRotated loads a full-size image and
 * turns it upright using readExifRotation and rotateBitmap. drawTextOverlay darkens the image and
 * paints each translated line into its box, using fitTextSize to scale each line. saveBitmap
 * writes the result to a file, and saveToGallery registers that file with the media store.
 */
package translator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextPaint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BitmapUtils {

    /**
     * Decodes at full resolution (sample size 1), so large photos cost their full pixel memory.
     * The decoded bitmap is recycled by rotateBitmap if a rotated copy is made.
     */
    public static Bitmap decodeRotated(String path) {
        int orientation = readExifRotation(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return rotateBitmap(orientation, bitmap);
    }

    public static Bitmap identityBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap and leaves the input untouched. Lines and rects are paired by
     * index, and any extra entries in the longer list are ignored.
     */
    public static Bitmap drawTextOverlay(Bitmap bitmap, ArrayList lines, ArrayList rects) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 创建可编辑的可变位图
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);

        // 先将原始位图绘制到画布上
        canvas.drawBitmap(bitmap, 0, 0, null);

        // 配置文字绘制的Paint
        Paint textPaint = new Paint();
        Paint backgroundPaint = new Paint();

        // 绘制整个位图大小的半透明背景（黑色，透明度 0xA0）
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(0xA0);
        Rect fullRect = new Rect(0, 0, width, height);
        canvas.drawRect(fullRect, backgroundPaint);

        // 设置文字画笔（白色文字）
        textPaint.setColor(Color.WHITE);
        // With 3 lines and 2 rects, only the first two lines are drawn.
        int minSize = Math.min(rects.size(), lines.size());
        for (int i = 0; i < minSize; i++) {

            // The size is fitted separately for each line, so lines in the same image can come out
            // at different sizes.
            textPaint.setTextSize((float) fitTextSize((String) lines.get(i),
                    ((Rect) rects.get(i)).right-((Rect) rects.get(i)).left,
                    ((Rect) rects.get(i)).bottom-((Rect) rects.get(i)).top));
            // The rect's bottom is used as the text baseline, so descenders of letters such as g
            // or y fall just below the box.
            canvas.drawText((String) lines.get(i), ((Rect) rects.get(i)).left, ((Rect) rects.get(i)).bottom, textPaint);
        }

        return mutableBitmap;
    }

    /**
     * Counts down from 100 until the measured text bounds fit both width and height. If the text
     * first fits at 37, it returns 37. If it only fits at 6, the loop stops at 6 and the result is
     * raised to 10, so the text can overflow the box.
     */
    public static double fitTextSize(String text,int targetWidth, int targetHeight) {

        int minFontSize=10;
        int maxFontSize=100;
        int fontSize=maxFontSize;
        Rect bounds;

        while (fontSize > 0) { // 最大尝试 100 次或直到找到合适字号
            // A fresh TextPaint is built on every pass; only its size changes between attempts.
            Paint paint = new TextPaint();
            paint.setTextSize(fontSize);
            // 获取文字的宽高
            bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            if (textWidth > targetWidth || textHeight > targetHeight) {
                fontSize--; // 尺寸过大，减小字号
                continue;
            }
            break; // 找到合适尺寸
        }

        return Math.max(fontSize, minFontSize);  //至少10
    }

    /**
     * Maps the EXIF orientation to degrees. Any other value, such as a mirrored orientation, gives
     * 0, and a file that cannot be read also gives 0 because of the initial value.
     */
    public static int readExifRotation(String path) {
        ExifInterface exif;
        int orientation = 0;
        try {
            exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }


    /**
     * On success the input bitmap is recycled, so callers must use only the returned bitmap
     * afterwards.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        try {
            // If memory runs out, the error is swallowed and the unrotated original is returned
            // instead.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }
        // Bitmap.createBitmap can return the source itself, for example at 0 degrees, so the input
        // is recycled only when a distinct bitmap was produced.
        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }


    /**
     * Writes at quality 100 and returns true only when compress succeeds. The stream is closed by
     * try-with-resources, and any file error is logged and returns false.
     */
    public static boolean saveBitmap(Bitmap b, String strFileName, Bitmap.CompressFormat format) {
        File myCaptureFile = new File(strFileName);
        try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
            if (b.compress(format, 100, fos)) {
                fos.flush();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The gallery title is "translation" followed by the current time in milliseconds. Any failure
     * is only logged.
     */
    public static void saveToGallery(File myCaptureFile, Context context) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), myCaptureFile.getPath(), "translation" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            AppLog.log("TAG", "保存图片失败");
        }
    }

}
