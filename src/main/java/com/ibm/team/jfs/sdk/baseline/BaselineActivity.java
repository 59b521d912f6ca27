/*
 * Holds a fixed pair of an activity kind and the name of the baseline it concerns, as listed by
 * the baseline service.
 */
package com.ibm.team.jfs.sdk.baseline;

/**
 * Represents an activity that happened on a baseline.
 *
 * @see IBaselineService#getBaselineActivities()
 */
public class BaselineActivity {

    public enum ActivityType {
        /**
         * Kinds of activity: creation, deletion or reindexing of a baseline.
         */
        CREATION, DELETION, REINDEX
    }

    private ActivityType type;
    private String baselineName;

    public BaselineActivity(ActivityType type, String baselineName) {
        this.type = type;
        this.baselineName = baselineName;
    }

    public String getBaselineName() {
        return baselineName;
    }

    public ActivityType getType() {
        return type;
    }

}
