package com.ibm.team.datawarehouse.common;

import java.util.List;

/**
 * Interface representing the descriptor for a table or view.
 * <p>
 * A table descriptor is functional bounded to its enclosing snapshot descriptor.
 * 
 * @see ISnapshotDescriptor#getTableDescriptors()
 */
public interface ITableDescriptor extends INamedDescriptor {

    /**
     * Retrieves the list of all field descriptors contained within the described table.
     * <p>
     * The returned field descriptors describe the fields of this data warehouse table.
     * 
     * @return list of field descriptors that are contained in this table
     */
    public List<IFieldDescriptor> getFieldDescriptors();

    /**
     * Retrieves the list of private field descriptors contained within the described table.
     * <p>
     * The returned field descriptors describe the fields of this data warehouse table.
     * 
     * @return list of private field descriptors that are contained in this table
     */
    public List<IFieldDescriptor> getPrivateFieldDescriptors();

    /**
     * Retrieve the list of public field descriptors within this database table
     * <p>
     * The returned field descriptors describe the fields of this data warehouse table.
     * 
     * @return list of public field descriptors that are contained in this table
     */
    public List<IFieldDescriptor> getPublicFieldDescriptors();

    /**
     * Retrieve a specific field descriptor within this table descriptor.
     * <p>
     * The returned field descriptor describes a data warehouse field of this table.
     * 
     * @param name the name of the field descriptor in this table
     * @return field descriptor of this table
     */
    public IFieldDescriptor getFieldDescriptor(String name);

    /**
     * Retrieve the key descriptor assigned to this table descriptor.
     * <p>
     * The table keys describes the keys that uniquely identify entries in this table and need to be
     * considered for queries to the warehouse.
     * 
     * @return the key descriptor defined for this table
     * @see IKeyDescriptor
     */
    public IKeyDescriptor getKeyDescriptor();

    /**
     * Retrieve the key field descriptors used to identify entries in this table uniquely.
     * <p>
     * The table keys describes the keys that uniquely identify entries in this table and need to be
     * considered for queries to the warehouse.
     * 
     * @return the key field descriptor defined for this table
     * @see IKeyDescriptor
     */
    public IFieldDescriptor getKeyFieldDescriptor();

    /**
     * Set the key field descriptors used to identify entries in this table uniquely.
     * <p>
     * The table keys describes the keys that uniquely identify entries in this table and need to be
     * considered for queries to the warehouse.
     * 
     * @param value being updated
     * @see IKeyDescriptor
     */
    public void setKeyFieldDescriptor(IFieldDescriptor value);

    /**
     * Retrieve the list of ordered field descriptors assigned to this table descriptor.
     * <p>
     * The order describes the fields that have a defined order. The order of the fields defines the
     * sequence in which the ordering is to be done for the fields in the collection.
     * 
     * @return list of fields with specific ordering
     * @see #getOrderKind(IFieldDescriptor)
     */
    public List<IFieldDescriptor> getOrderFieldDescriptors();

    /**
     * Retrieve the order kind which is defined for a specific field of this table.
     * 
     * @param field field to be ordered
     * @return OrderKind
     * @see OrderKind
     */
    public OrderKind getOrderKind(IFieldDescriptor field);

    /**
     * Set the order kind which is defined for a specific field of this table.
     * 
     * @param field for which the order kind shall be set
     * @param kind regarding the order shall be set
     */
    public void setOrderKind(IFieldDescriptor field, OrderKind kind);

    /**
     * Retrieve the list of index descriptors assigned to this table descriptor.
     * 
     * @return index descriptor assigned to this table
     */
    public List<IIndexDescriptor> getIndexDescriptors();

    /**
     * Checks whether a table has complex behavior or not.
     */
    public boolean isComplex();

    /**
     * Defines whether a table has complex behavior or not.
     */
    public void setComplex(boolean complexTable);

    /**
     * Retrieves the name of the snapshot which contains this table descriptor.
     * 
     * @return snapshot name of this table descriptor
     */
    public String getSnapshotName();

    /**
     * Retrieves the descriptor provider kind that is requested by this table
     * 
     * @return Enum of descriptor provider
     */
    public ProviderKind getProviderKind();

    /**
     * Defines the kind of provider that is requested by this table
     * 
     * @param kind Enum of descriptor provider
     */
    public void setProviderKind(ProviderKind kind);

}
