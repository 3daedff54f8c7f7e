// Stand-in of ARCore's 2D coordinate systems (ARCore cannot be had here).
package com.google.ar.core;

/**
 * ARCore defines more coordinate systems than these two.
 */
public enum Coordinates2d { OPENGL_NORMALIZED_DEVICE_COORDINATES, TEXTURE_NORMALIZED }
