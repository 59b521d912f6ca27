/*
 * Plain holder for three independently set project-area counts.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * How many project areas the repository has: archived, not archived, and in all.
 */
public class ProjectSummaryData {

    private int unarchived;
    private int archived;
    /**
     * Set on its own; nothing here makes it equal archived plus unarchived.
     */
    private int total;

    public ProjectSummaryData() {
        super();
    }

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
