// Stand-in of one ARCore camera frame (ARCore cannot be had here): the hits are what the device's state
// puts under the screen's centre.
package com.google.ar.core;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.List;

public class Frame {
    private final Session session;
    private final Camera camera = new Camera();

    Frame(Session session) { this.session = session; }

    public Camera getCamera() { return camera; }

    /** There is no camera image to map. */
    public void transformCoordinates2d(Coordinates2d from, FloatBuffer in, Coordinates2d to, FloatBuffer out) {}

    /** The hits under a screen point: only the centre of the display geometry has any. */
    public List<HitResult> hitTest(float x, float y) {
        // ARCore hit-tests any point; here only the exact centre returns hits.
        return x == session.width / 2f && y == session.height / 2f ? Session.centre : Collections.<HitResult>emptyList();
    }
}
