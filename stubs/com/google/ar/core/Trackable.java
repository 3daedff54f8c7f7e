// Stand-in of ARCore's Trackable (ARCore cannot be had here): what a hit lies on.
package com.google.ar.core;

/**
 * Empty; ARCore's declares tracking-state and anchor methods.
 */
public interface Trackable {}
