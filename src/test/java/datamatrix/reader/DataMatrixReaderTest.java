/*
 * Round-trips text through ZXing's Data Matrix writer and the package's DataMatrixReader. One
 * decode lets the reader locate the symbol in a padded image; the other passes the PURE_BARCODE
 * hint.
 */
package datamatrix.reader;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.util.Collections;

import org.junit.Test;

/** A Data Matrix symbol drawn by ZXing's writer is read back, with and without PURE_BARCODE. */
public class DataMatrixReaderTest {

    private static BinaryBitmap image(String text, int width, int height) {
        BitMatrix code = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, width, height);
        // A 40-pixel white border on each side; if the writer returns a 160 by 160 matrix, the
        // image is 240 by 240.
        int margin = 40, w = code.getWidth() + 2 * margin, h = code.getHeight() + 2 * margin;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Inside the border a pixel copies the matrix cell, shifted back by the margin;
                // every other pixel is white.
                boolean black = x >= margin && y >= margin && x < w - margin && y < h - margin && code.get(x - margin, y - margin);
                pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the opaque black and white ARGB pixels back into a bit matrix for
        // the reader.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void decodesDetectedAndPureSymbols() throws Exception {
        DataMatrixReader reader = new DataMatrixReader();
        Result detected = reader.decode(image("MISSHA-0123456789", 160, 160));
        assertEquals("MISSHA-0123456789", detected.getText());
        // Decoding by locating the symbol must report four result points.
        assertEquals(4, detected.getResultPoints().length);
        assertEquals("https://127.0.0.1/p/42", reader.decode(image("https://127.0.0.1/p/42", 160, 160),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }
}
