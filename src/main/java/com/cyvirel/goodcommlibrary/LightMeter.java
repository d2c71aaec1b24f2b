package com.cyvirel.goodcommlibrary;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A lux meter made of the phone camera. Start opens the camera with an offscreen preview;
 * TakePicture (from any thread) grabs the next preview frame, estimates the lux from the frame's
 * mean luminance, optionally saves the frame as a JPEG under external storage/dirName, and reports
 * through LightMeterCallBack.PictureCallback on a worker thread. Stop releases the camera.
 *
 * The estimate: the mean of the NV21 Y plane (0..255) is taken back to linear light with gamma
 * 2.2 and scaled so that a white frame reads LUX_AT_WHITE. With auto exposure the camera evens out
 * brightness, so with lockExposure 1 the exposure is locked after the first picture and later
 * pictures compare with it.
 */
public class LightMeter {

    private static final String TAG = "LightMeter";
    private static final double LUX_AT_WHITE = 2000.0;

    public interface LightMeterCallBack {
        void PictureCallback(double lux, String filename);
    }

    private final LightMeterCallBack callBack;
    private final String dirName;
    private final int cameraId;
    private final int savePicture;
    private final int lockExposure;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean exposureLocked = false;

    /**
     * dirName: folder under external storage for the pictures; cameraId: camera to open (0 back);
     * savePicture 1 saves each frame as JPEG; lockExposure 1 locks auto exposure after the first
     * picture.
     */
    public LightMeter(Context context, LightMeterCallBack callBack, String dirName, int cameraId,
                      int savePicture, int lockExposure) {
        this.callBack = callBack;
        this.dirName = dirName;
        this.cameraId = cameraId;
        this.savePicture = savePicture;
        this.lockExposure = lockExposure;
    }

    public void Start() {
        synchronized (this) {
            if (camera != null) {
                return;
            }
            try {
                camera = Camera.open(cameraId);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
                camera.setPreviewTexture(new SurfaceTexture(10));
                camera.startPreview();
                exposureLocked = false;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "camera " + cameraId + " not available: " + e);
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    public void Stop() {
        synchronized (this) {
            if (camera == null) {
                return;
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Asks for a measurement; the answer comes through PictureCallback. Nothing when not started. */
    public void TakePicture() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LightMeter.this) {
                    if (camera == null) {
                        Log.e(TAG, "TakePicture: camera not started");
                        return;
                    }
                    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera cam) {
                            onFrame(data, cam);
                        }
                    });
                }
            }
        });
    }

    private void onFrame(final byte[] data, Camera cam) {
        final int width;
        final int height;
        synchronized (this) {
            if (camera == null || cam != camera || data == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            width = parameters.getPreviewSize().width;
            height = parameters.getPreviewSize().height;
            if (lockExposure == 1 && !exposureLocked && parameters.isAutoExposureLockSupported()) {
                parameters.setAutoExposureLock(true);
                camera.setParameters(parameters);
                exposureLocked = true;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                double lux = luxOf(data, width, height);
                String filename = null;
                if (savePicture == 1) {
                    filename = save(data, width, height);
                }
                callBack.PictureCallback(lux, filename);
            }
        }, TAG).start();
    }

    /** Lux from the mean of the Y plane (the first width*height bytes of an NV21 frame). */
    private static double luxOf(byte[] nv21, int width, int height) {
        int count = Math.min(width * height, nv21.length);
        if (count <= 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += nv21[i] & 0xFF;
        }
        double mean = (double) sum / count;
        return LUX_AT_WHITE * Math.pow(mean / 255.0, 2.2);
    }

    /** Saves the frame as JPEG; returns its file name in the folder, or null when it failed. */
    private String save(byte[] nv21, int width, int height) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot make " + dir);
            return null;
        }
        String filename = "lux_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, filename));
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            image.compressToJpeg(new Rect(0, 0, width, height), 90, out);
            return filename;
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + filename + ": " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close: " + e);
                }
            }
        }
    }
}
