package com.cyvirel.goodcommlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows an MJPEG stream: a thread of its own reads frames from a DataInputStreamMjpeg and draws
 * each one on the surface, placed by the display mode (1 own size centred, 4 best fit keeping the
 * aspect ratio, 8 the whole surface), with an optional frames-per-second count in a corner.
 */
public class MjpegSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "MjpegSurfaceView";
    private static final int SIZE_STANDARD = 1;
    private static final int SIZE_BEST_FIT = 4;
    private static final int SIZE_FULLSCREEN = 8;

    private final Object lock = new Object();
    private PlaybackThread thread;
    private boolean surfaceDone = false;
    private int dispWidth;
    private int dispHeight;
    private volatile int displayMode = SIZE_STANDARD;
    private volatile boolean showFps = false;
    private volatile Bitmap frame;

    public MjpegSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    /** Starts playing the stream; a null source (the request failed) shows nothing. */
    public void setSource(DataInputStreamMjpeg source) {
        stopPlayback();
        if (source == null) {
            return;
        }
        synchronized (lock) {
            thread = new PlaybackThread(source);
            thread.start();
        }
    }

    /** The frame on show, or null before the first. */
    public Bitmap getFrame() {
        return frame;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void showFps(boolean show) {
        showFps = show;
    }

    /** Stops the drawing thread; the thread closes the stream as it ends. */
    public void stopPlayback() {
        synchronized (lock) {
            if (thread != null) {
                thread.running = false;
                thread.interrupt();
                thread = null;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            surfaceDone = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (lock) {
            dispWidth = width;
            dispHeight = height;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            surfaceDone = false;
        }
    }

    private Rect destRect(int bmw, int bmh, int width, int height) {
        int mode = displayMode;
        if (mode == SIZE_FULLSCREEN) {
            return new Rect(0, 0, width, height);
        }
        if (mode == SIZE_BEST_FIT) {
            float scale = Math.min((float) width / bmw, (float) height / bmh);
            bmw = Math.round(bmw * scale);
            bmh = Math.round(bmh * scale);
        }
        int x = (width - bmw) / 2;
        int y = (height - bmh) / 2;
        return new Rect(x, y, x + bmw, y + bmh);
    }

    private class PlaybackThread extends Thread {
        volatile boolean running = true;
        private final DataInputStreamMjpeg in;
        private final Paint fpsPaint = new Paint();
        private long fpsStart = System.currentTimeMillis();
        private int frames = 0;
        private String fpsText = "";

        PlaybackThread(DataInputStreamMjpeg in) {
            super(TAG);
            this.in = in;
            fpsPaint.setColor(Color.WHITE);
            fpsPaint.setTextSize(24);
            fpsPaint.setAntiAlias(true);
        }

        @Override
        public void run() {
            try {
                while (running) {
                    Bitmap bm = in.readMjpegFrame();
                    if (bm == null) {
                        continue;
                    }
                    countFrame();
                    draw(bm);
                }
            } catch (IOException e) {
                if (running) {
                    Log.e(TAG, "stream ended: " + e);
                }
            } catch (InterruptedException e) {
                // stopPlayback
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "close: " + e);
                }
            }
        }

        private void countFrame() {
            frames++;
            long now = System.currentTimeMillis();
            if (now - fpsStart >= 1000) {
                fpsText = (frames * 1000 / (now - fpsStart)) + " fps";
                frames = 0;
                fpsStart = now;
            }
        }

        /** Drawn while holding the lock, so surfaceDestroyed waits for a frame being drawn. */
        private void draw(Bitmap bm) throws InterruptedException {
            synchronized (lock) {
                while (running && !surfaceDone) {
                    lock.wait();
                }
                if (!running) {
                    return;
                }
                frame = bm;
                int width = dispWidth > 0 ? dispWidth : getWidth();
                int height = dispHeight > 0 ? dispHeight : getHeight();
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                try {
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(bm, null, destRect(bm.getWidth(), bm.getHeight(), width, height), null);
                    if (showFps) {
                        canvas.drawText(fpsText, 10, 10 - fpsPaint.ascent(), fpsPaint);
                    }
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
