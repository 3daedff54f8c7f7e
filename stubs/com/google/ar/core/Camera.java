// Stand-in of ARCore's camera (ARCore cannot be had here): its tracking state is the device's.
package com.google.ar.core;

public class Camera {
    public TrackingState getTrackingState() { return Session.tracking; }
}
