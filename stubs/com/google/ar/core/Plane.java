// Stand-in of a plane that ARCore found (ARCore cannot be had here): its type and its polygon, given as
// x, z pairs in metres.
package com.google.ar.core;

public class Plane implements Trackable {
    public enum Type { HORIZONTAL_UPWARD_FACING, HORIZONTAL_DOWNWARD_FACING, VERTICAL }

    private final Type type;
    private final float[] polygon;

    public Plane(Type type, float... polygon) { this.type = type; this.polygon = polygon; }

    public Type getType() { return type; }

    /** Whether the pose lies inside the polygon, seen from above. */
    public boolean isPoseInPolygon(Pose pose) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 2; i < polygon.length; j = i, i += 2) {
            float xi = polygon[i], zi = polygon[i + 1], xj = polygon[j], zj = polygon[j + 1];
            // Uses world x and z, whereas ARCore's polygon lies in the plane's own frame.
            if ((zi > pose.tz()) != (zj > pose.tz()) && pose.tx() < (xj - xi) * (pose.tz() - zi) / (zj - zi) + xi) inside = !inside;
        }
        return inside;
    }
}
