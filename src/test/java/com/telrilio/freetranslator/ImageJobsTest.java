/*
 * Robolectric tests, with native graphics, for the app's image jobs. Each test draws a JPEG into
 * the cache directory, sends its path in an AppHost call, and decodes the file again to check what
 * was written. They cover EXIF rotation and saving to the gallery, translated text drawn over a
 * darkened photo, text recognition by two engines, and a file that is not an image.
 */
package com.telrilio.freetranslator;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {

    /** A JPEG of the given size: light grey, with each line of text drawn large in black. */
    private static String photo(String name, int width, int height, String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(220, 220, 220));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            // Each line's baseline sits 120 px below the previous one, starting at y 100, so two
            // lines sit at 100 and 220.
            canvas.drawText(lines[i], 40, 100 + 120 * i, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    @Test
    public void rotatesByExifAndSavesToGallery() throws Exception {
        AppHost host = AppHost.start();
        String path = photo("turned.jpg", 300, 100);
        ExifInterface exif = new ExifInterface(path);
        // Orientation 6 is the EXIF value for a 90-degree clockwise turn. After rotaImage rewrites
        // the file, the 300 by 100 image must decode as 100 by 300.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        assertEquals(true, host.call("rotaImage", Map.of("path", path)).await(5000));
        Bitmap upright = BitmapFactory.decodeFile(path);
        assertEquals(100, upright.getWidth());
        assertEquals(300, upright.getHeight());
        assertTrue(translator.BitmapUtils.saveBitmap(upright, path, Bitmap.CompressFormat.JPEG));

        assertEquals(true, host.call("saveimagetogallery", Map.of("path", path)).await(5000));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first insert the app made through the resolver must target the external images
        // collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().get(0).getUri());
    }

    @Test
    public void writesTranslationsOverDarkenedPhoto() throws Exception {
        AppHost host = AppHost.start();
        String path = photo("scene.jpg", 400, 200);
        // Two 190 by 50 boxes, one above the other, inside the 400 by 200 photo.
        Map<String, Double> first = Map.of("left", 10.0, "top", 10.0, "right", 200.0, "bottom", 60.0);
        Map<String, Double> second = Map.of("left", 10.0, "top", 100.0, "right", 200.0, "bottom", 150.0);
        // Flutter's codec hands lists over as ArrayList.
        assertEquals(true, host.call("imageaddtrans", Map.of("path", path, "trans", new ArrayList<>(List.of("hola", "mundo")),
                "rects", new ArrayList<>(List.of(first, second)))).await(5000));
        Bitmap result = BitmapFactory.decodeFile(path);
        // A pixel outside both boxes, near the bottom-right corner, must be dark. The grey
        // background has red 220, so a value below 120 shows it was darkened.
        assertTrue(Color.red(result.getPixel(390, 190)) < 120);
        // Inside each box, more than 100 of its 9,500 pixels must be bright, which only the text
        // drawn there can give on the darkened photo.
        for (int top : new int[]{10, 100}) {
            int bright = 0;
            for (int x = 10; x < 200; x++) {
                for (int y = top; y < top + 50; y++) {
                    bright += Color.red(result.getPixel(x, y)) > 200 ? 1 : 0;
                }
            }
            assertTrue(bright > 100);
        }
    }

    @Test
    public void readsPrintedWordsWithBothEngines() throws Exception {
        AppHost host = AppHost.start();
        String path = photo("words.jpg", 800, 300, "HELLO WORLD", "GOOD MORNING");
        Map huawei = (Map) host.call("bytenengineocr", Map.of("path", path, "language", "en")).await(60000);
        // This engine joins the lines with ">", ends with one more, and lists one block per line.
        assertEquals("HELLO WORLD>GOOD MORNING>", huawei.get("str"));
        assertEquals(2, ((List) huawei.get("block")).size());

        Map google = (Map) host.call("TextRecognizer#processImage", Map.of("path", path)).await(60000);
        // The second engine joins the lines with newlines and returns them as a single block. Its
        // bottom lies below y 180, so it reaches the second line drawn at baseline 220.
        assertEquals("HELLO WORLD\nGOOD MORNING", google.get("text"));
        Map block = (Map) ((List) google.get("blocks")).get(0);
        assertEquals("HELLO WORLD\nGOOD MORNING", block.get("text"));
        assertTrue((Integer) ((Map) block.get("rect")).get("bottom") > 180);
    }

    @Test
    public void notAnImage() throws Exception {
        AppHost host = AppHost.start();
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.writeString(text.toPath(), "not an image");
        // bytenengineocr has no path for a file that does not decode: the engine answers its error.
        assertEquals("error", host.call("bytenengineocr", Map.of("path", text.getPath(), "language", "en")).kind);
        // The other engine reports the failure as an error reply with code textRecognizerError.
        AppHost.Reply reply = host.call("TextRecognizer#processImage", Map.of("path", text.getPath()));
        reply.await(30000);
        assertEquals("textRecognizerError", reply.code);
    }
}
