// Stand-in of ARCore's tracking states (ARCore cannot be had here).
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
