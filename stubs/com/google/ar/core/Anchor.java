// Stand-in of an ARCore anchor (ARCore cannot be had here): it holds the pose it was made at.
package com.google.ar.core;

public class Anchor {
    /**
     * Fixed here; ARCore updates an anchor's pose as tracking refines.
     */
    private final Pose pose;
    /** Set by a test, or a person trying the app, when the device loses the anchor. */
    public TrackingState trackingState = TrackingState.TRACKING;

    Anchor(Pose pose) { this.pose = pose; }

    public Pose getPose() { return pose; }
    public TrackingState getTrackingState() { return trackingState; }
    public void detach() { trackingState = TrackingState.STOPPED; }
}
