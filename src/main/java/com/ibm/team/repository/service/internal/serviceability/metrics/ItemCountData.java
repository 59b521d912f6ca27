package com.ibm.team.repository.service.internal.serviceability.metrics;

public class ItemCountData {

    public String name;
    public int dbId;

    public int states;
    public long statesSize;

    public int contents;

    public long contentsSize;

    public int sizePct;
    // total size of all types
    public long totalAllSize;

    public ItemCountData(int id, String itemName) {
        this.dbId = id;
        this.name = itemName;
    }

    public long totalSize() {
        return statesSize + contentsSize;
    }

    /**
     * Truncated integer percentage, e.g. 250 of 1000 gives 25. Returns 0 when totalAllSize is 0,
     * to avoid dividing by zero.
     */
    public int getSizePct() {
        return (int) (totalAllSize == 0 ? 0 : (totalSize() * 100) / totalAllSize);
    }
}
