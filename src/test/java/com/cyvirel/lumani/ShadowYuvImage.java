package com.cyvirel.lumani;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Stands in for the phone's native JPEG encoder, which Robolectric lacks: an NV21 picture as JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int w = real.getWidth(), h = real.getHeight();
        byte[] yuv = real.getYuvData();
        BufferedImage picture = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++)
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int c = (yuv[y * w + x] & 0xff) - 16, at = w * h + (y / 2) * w + (x & ~1);
                int v = (yuv[at] & 0xff) - 128, u = (yuv[at + 1] & 0xff) - 128;
                int r = clip((298 * c + 409 * v + 128) >> 8), g = clip((298 * c - 100 * u - 208 * v + 128) >> 8),
                        b = clip((298 * c + 516 * u + 128) >> 8);
                picture.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
            }
        try {
            return ImageIO.write(picture, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clip(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
