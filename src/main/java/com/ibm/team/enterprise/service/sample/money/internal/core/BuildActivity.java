/*
 * Holds one build activity as given to BuildActivityHelper: an id, a label key, a duration and
 * start time in seconds, and a parent id that is negative for top level. Values are fixed at
 * construction.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

public class BuildActivity {
    private int fId;
    private int fParentId;
    private long fStartTime;
    private long fDuration;
    private String fLabel;

    public BuildActivity(int id, String label, long duration, long startTime, int parent) {
        fLabel = label;
        fDuration = duration;
        fParentId = parent;
        fId = id;
        fStartTime = startTime;
    }

    public int getParentId() {
        return fParentId;
    }

    public int getId() {
        return fId;
    }

    public String getLabel() {
        return fLabel;
    }

    public long getStartTime() {
        return fStartTime;
    }

    public long getDuration() {
        return fDuration;
    }
}
