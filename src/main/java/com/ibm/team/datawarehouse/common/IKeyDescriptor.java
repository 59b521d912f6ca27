package com.ibm.team.datawarehouse.common;

/**
 * Interface representing the descriptor for a key establishing a unique selection identifier.
 * <p>
 * A key descriptor is functional bounded to its enclosing table description.
 * 
 * @see ITableDescriptor#getKeyDescriptor()
 */
public interface IKeyDescriptor extends INamedDescriptor {

    /**
     * Retrieves the field descriptor representing the values of this key.
     * 
     * @return field descriptor
     * @see #setFieldDescriptor(IFieldDescriptor)
     */
    public IFieldDescriptor getFieldDescriptor();

    /**
     * Sets the field descriptor representing the values of this key.
     * 
     * @param value the new field descriptor
     * @see #getFieldDescriptor()
     */
    public void setFieldDescriptor(IFieldDescriptor value);

}
