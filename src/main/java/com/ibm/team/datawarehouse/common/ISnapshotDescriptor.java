package com.ibm.team.datawarehouse.common;

import java.util.List;

/**
 * Interface representing the descriptor for a snapshot.
 * <p>
 * Snapshot descriptors allow to specify a name and contain tables descriptors. A snapshot typically
 * uses the snapshot name in the query of a warehouse to assure unique identification among views
 * and tables of the same name defined in different snapshots.
 * 
 * @see ITableDescriptor#getSnapshotName()
 */
public interface ISnapshotDescriptor extends INamedDescriptor {

    /**
     * Retrieves the virtual property of the snapshot.
     * 
     * @return snapshot virtual property
     */
    public boolean isVirtual();

    /**
     * Sets the virtual property.
     * 
     * @param value new virtual property value
     * @see #isVirtual()
     */
    public void setVirtual(boolean value);

    /**
     * Retrieves the version property of the snapshot.
     * 
     * @return snapshot version property
     */
    public String getVersion();

    /**
     * Sets the version property.
     * 
     * @param value new version property
     */
    public void setVersion(String value);

    /**
     * Retrieves the list of table descriptors contained in this snapshot.
     * 
     * @return list of contained table descriptors
     */
    public List<ITableDescriptor> getTableDescriptors();

    /**
     * Retrieves a specific table from the list of table descriptors.
     * 
     * @param name table to retrieve
     * @return specific table
     */
    public ITableDescriptor getTableDescriptor(String name);

}
