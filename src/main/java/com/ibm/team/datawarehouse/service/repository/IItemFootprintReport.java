package com.ibm.team.datawarehouse.service.repository;

/**
 * Represents a item type and the storage metrics associated with it.
 */
public interface IItemFootprintReport {

    /**
     * Gets the namespace for the item type
     * @return namespace
     * @see {@link #getName()}
     */
    public String getNamespace();

    /**
     * Get the name of the item type
     * @return item type name
     * @see {@link #getNamespace()}
     */
    public String getName();

    /**
     * Gets the number of item states associated with the item type.
     * This includes all states for all items
     * @return number of states
     * @see {@link #getNumItems()}
     */
    public long getNumStates();

    /**
     * Gets the number of items associated with the item type
     * @return number of items
     * @see {@link #getNumStates()}
     */
    public long getNumItems();

    /**
     * Get the total size required to store all item state for the item type
     * @return size in bytes
     * @see {@link #getContentSize()}
     * @see {@link #getOrmSize()}
     */
    public long getSize();

    /**
     * Get the total size required for content associated with all item states in this type
     * @return size in bytes
     * @see {@link #getSize()}
     * @see {@link #getOrmSize()}
     */
    public long getContentSize();

    /**
     * Gets the total storage currently used persist all item state for the item type
     * @return size in bytes
     * @see {@link #getSize()}
     * @see {@link #getContentSize()}
     * @see {@link #getOrmSize()}
     */
    public long getPersistedContentSize();

    /**
     * Get the total number of bytes used to store metadata and indexes for the item type
     * @return size in bytes
     * @see {@link #getSize()}
     * @see {@link #getContentSize()}
     */
    public long getOrmSize();
}
