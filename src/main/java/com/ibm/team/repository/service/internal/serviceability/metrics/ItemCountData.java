package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * The stored size of the items of one item type: how many states and contents they have and how
 * many bytes those take, against the total of all item types.
 */
public class ItemCountData {

    public final int dbId;
    public final String name;
    public int states;
    public long statesSize;
    public int contents;
    public long contentsSize;
    /** the bytes taken by the items of all types */
    public long totalAllSize;

    /**
     * @param dbId the database id of the item type
     * @param name the name of the item type
     */
    public ItemCountData(int dbId, String name) {
        this.dbId = dbId;
        this.name = name;
    }

    /**
     * The bytes taken by the states and contents of the items of this type.
     */
    public long totalSize() {
        return statesSize + contentsSize;
    }

    /**
     * This type's share of the bytes taken by all types, in whole percent (0 when nothing is
     * stored).
     */
    public int getSizePct() {
        if (totalAllSize <= 0) {
            return 0;
        }
        return (int) (totalSize() * 100 / totalAllSize);
    }
}
