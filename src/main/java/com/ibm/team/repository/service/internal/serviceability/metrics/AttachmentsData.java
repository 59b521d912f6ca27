package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * The attachments of a project area (or of the repository): how many and their total length in bytes.
 */
public class AttachmentsData {

    private int count;
    private long totalLength;

    public AttachmentsData() {
        super();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }
}
