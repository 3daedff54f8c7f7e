// Stand-in of ARCore's session on the phone's AR tracking device, which cannot be had here. It computes
// nothing: it reports the device's state that a test, or a person trying the app, sets below.
package com.google.ar.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static boolean depthSupported = true;
    /** A camera failure: resume and update throw. */
    public static boolean cameraFails;
    public static TrackingState tracking = TrackingState.TRACKING;
    /** The hits under the screen's centre, in the order the device reports them. */
    public static final List<HitResult> centre = new ArrayList<HitResult>();

    private Config config = new Config();
    private boolean running, closed;
    int width, height;

    /**
     * Ignores the context and never throws, unlike ARCore's constructor, which throws when ARCore
     * is missing or unsupported.
     */
    public Session(Context context) {}

    public boolean isDepthModeSupported(Config.DepthMode mode) { return mode == Config.DepthMode.DISABLED || depthSupported; }
    public Config getConfig() { return config.copy(); }
    public void configure(Config c) { config = c.copy(); }
    public void resume() { check(); running = true; }
    public void pause() { running = false; }
    public void close() { running = false; closed = true; }
    public void setDisplayGeometry(int rotation, int width, int height) { this.width = width; this.height = height; }
    public void setCameraTextureName(int texture) {}

    public Frame update() {
        check();
        if (!running) throw new IllegalStateException("the session is paused");
        return new Frame(this);
    }

    private void check() {
        if (closed) throw new IllegalStateException("the session is closed");
        // ARCore signals this as CameraNotAvailableException instead.
        if (cameraFails) throw new IllegalStateException("the camera failed");
    }
}
