package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * How many work items of one type a project area has.
 */
public class WorkItemTypeData {

    private String type;
    private int count;

    public WorkItemTypeData() {
        super();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
