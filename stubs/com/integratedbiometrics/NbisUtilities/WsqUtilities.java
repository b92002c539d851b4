// Stand-in for the WSQ encoder (no package served here encodes WSQ): not the vendor's code.
// Its output is NOT WSQ: it is the bitmap's pixels as 8-bit grey bytes, row by row.
package com.integratedbiometrics.NbisUtilities;

import android.graphics.Bitmap;
import android.graphics.Color;

public class WsqUtilities {
    public static byte[] compress(Bitmap bitmap, float bitRate) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) grey[i] = (byte) ((Color.red(pixels[i]) * 30 + Color.green(pixels[i]) * 59 + Color.blue(pixels[i]) * 11) / 100);
        return grey;
    }
}
