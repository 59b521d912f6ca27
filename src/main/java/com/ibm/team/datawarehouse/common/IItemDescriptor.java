package com.ibm.team.datawarehouse.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.ast.IField;

import java.util.List;

/**
 * Interface representing the descriptor for a table based on an item type.
 * <p>
 * Item table descriptors allow to define field descriptors for elements of an item type.
 */
public interface IItemDescriptor extends ITableDescriptor {

    /**
     * Retrieves the requested item type.
     * <p>
     * All fields to be read out are specified based on the given item type.
     * 
     * @return requested item type
     * @see #setItemType(IItemType)
     */
    public IItemType getItemType();

    /**
     * Sets the requested item type.
     * 
     * @param value the new requested item type
     * 
     * @see #getItemType()
     */
    public void setItemType(IItemType value);

    /**
     * Retrieves the list of fields representing the values of the selected item type.
     * 
     * @return list of selected fields
     */
    public List<IField> getSelection();

}
