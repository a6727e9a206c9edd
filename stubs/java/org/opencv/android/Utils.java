// Stand-in for OpenCV's Android Utils: org.opencv.android is Android-only; this copies pixels
// between android.graphics.Bitmap and the desktop OpenCV's Mat.
package org.opencv.android;

import android.graphics.Bitmap;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Bitmap to a CV_8UC4 RGBA Mat of the same size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] b = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            b[4 * i] = (byte) (c >> 16);
            b[4 * i + 1] = (byte) (c >> 8);
            b[4 * i + 2] = (byte) c;
            b[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, b);
    }

    /** CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into a mutable Bitmap of its size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), ch = mat.channels();
        byte[] b = new byte[w * h * ch];
        mat.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int k = i * ch, r = b[k] & 0xFF;
            int g = ch == 1 ? r : b[k + 1] & 0xFF, bl = ch == 1 ? r : b[k + 2] & 0xFF;
            int a = ch == 4 ? b[k + 3] & 0xFF : 0xFF;
            px[i] = a << 24 | r << 16 | g << 8 | bl;
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
