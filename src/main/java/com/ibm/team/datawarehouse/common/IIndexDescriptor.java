package com.ibm.team.datawarehouse.common;

import java.util.List;

/**
 * Interface representing the descriptor for an index.
 * <p>
 * An index is functional bounded to its enclosing table description.
 * 
 * @see ITableDescriptor#getIndexDescriptors()
 */
public interface IIndexDescriptor extends INamedDescriptor {

    /**
     * Retrieves the list of field descriptors in order as they appear in the index definition.
     * <p>
     * The field descriptors are part of the enclosing table descriptor.
     * 
     * @return list of field descriptors
     */
    public List<IFieldDescriptor> getFieldDescriptors();

}
