// Stand-in for the AMap drive route path.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    /**
     * AMap's path also reports duration, tolls and strategy.
     */
    private final List<DriveStep> steps;
    private final float distance;

    DrivePath(List<DriveStep> steps, float distance) {
        this.steps = steps;
        this.distance = distance;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
