package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * Callers set total as unarchived plus archived. The setters themselves do not enforce that sum.
 */
public class ContributorsData {

    private int unarchived;
    private int archived;
    private int total;

    public int getUnarchived() {
        return unarchived;
    }

    public void setUnarchived(int unarchived) {
        this.unarchived = unarchived;
    }

    public int getArchived() {
        return archived;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
