package com.jallelin.printerlibrary.common;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils
{
    /**
     * GS v 0 raster: height rows of aligned_width bytes, bit 7 the leftmost dot, 1 for a dark
     * pixel, the padding past the width 0.
     */
    public static byte[] getPrintImg(Bitmap bmp, int aligned_width)
    {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[aligned_width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int color = pixels[y * width + x];
                int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                if (luminance < 128)
                {
                    data[y * aligned_width + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
