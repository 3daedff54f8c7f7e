// Stand-in of a point that ARCore's depth found (ARCore cannot be had here).
package com.google.ar.core;

/**
 * Empty, unlike ARCore's, which has a pose.
 */
public class DepthPoint implements Trackable {}
