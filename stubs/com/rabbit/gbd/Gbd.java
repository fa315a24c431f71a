package com.rabbit.gbd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.rabbit.gbd.graphics.g2d.CCCanvas;

/**
 * Stand-in for the game engine's entry point. It renders nothing: start() runs the game's frame
 * about 60 times a second on the main looper, and the canvas and audio only keep what was asked.
 */
public class Gbd {
    public static Activity app;
    public static CCCanvas canvas = new CCCanvas();
    public static CCAudio audio = new CCAudio();
    public static CCGraphics graphics = new CCGraphics();
    public static final long FRAME_MILLIS = 16;
    private static Handler handler;
    private static Runnable frame;

    /** Calls onFrame once a frame until stop(). */
    public static void start(final Runnable onFrame) {
        stop();
        handler = new Handler(Looper.getMainLooper());
        frame = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, FRAME_MILLIS);
                canvas.beginFrame();
                onFrame.run();
            }
        };
        handler.post(frame);
    }

    public static void stop() {
        if (handler != null) {
            handler.removeCallbacks(frame);
            handler = null;
        }
    }
}
