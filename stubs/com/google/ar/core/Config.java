// Stand-in of ARCore's session settings (ARCore cannot be had here).
package com.google.ar.core;

public class Config {
    /**
     * ARCore also has RAW_DEPTH_ONLY and vertical plane-finding modes, which this stub lacks.
     */
    public enum DepthMode { DISABLED, AUTOMATIC }
    public enum PlaneFindingMode { DISABLED, HORIZONTAL }

    private DepthMode depthMode = DepthMode.DISABLED;
    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;

    public DepthMode getDepthMode() { return depthMode; }
    public PlaneFindingMode getPlaneFindingMode() { return planeFindingMode; }
    public Config setDepthMode(DepthMode mode) { depthMode = mode; return this; }
    public Config setPlaneFindingMode(PlaneFindingMode mode) { planeFindingMode = mode; return this; }

    Config copy() { return new Config().setDepthMode(depthMode).setPlaneFindingMode(planeFindingMode); }
}
