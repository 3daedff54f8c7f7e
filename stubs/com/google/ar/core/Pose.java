// Stand-in of an ARCore pose (ARCore cannot be had here): a position in metres, y pointing up.
package com.google.ar.core;

public class Pose {
    /**
     * No rotation, unlike ARCore's pose.
     */
    private final float x, y, z;

    private Pose(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public static Pose makeTranslation(float x, float y, float z) { return new Pose(x, y, z); }
    public float tx() { return x; }
    public float ty() { return y; }
    public float tz() { return z; }
}
