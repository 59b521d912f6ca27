package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * Attachment count and summed content length. Both stay 0 when no attachment type is registered.
 */
public class AttachmentsData {

    private int count;
    private long totalLength;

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
