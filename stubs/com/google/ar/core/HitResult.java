// Stand-in of an ARCore hit (ARCore cannot be had here), as a test or a person trying the app sets it.
package com.google.ar.core;

public class HitResult {
    private final float distance;
    private final Trackable trackable;
    private final Pose pose;

    /**
     * Public here; ARCore makes hits only through Frame.hitTest.
     */
    public HitResult(float distance, Trackable trackable, Pose pose) {
        this.distance = distance; this.trackable = trackable; this.pose = pose;
    }

    public float getDistance() { return distance; }
    public Trackable getTrackable() { return trackable; }
    public Pose getHitPose() { return pose; }
    public Anchor createAnchor() { return new Anchor(pose); }
}
