package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A table descriptor bound to an item type.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getItemType <em>Item Type</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getSelection <em>Selection</em>}</li>
 * </ul>
 * </p>
 */
public interface ItemDescriptor extends TableDescriptor, IItemDescriptor {

	/**
     * Returns the value of the '<em><b>Selection</b></em>' list.
     * @return the value of the '<em>Selection</em>' list.
     * @see #isSetSelection()
     * @see #unsetSelection()
     */
    @Override
    List getSelection();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getSelection <em>Selection</em>}' list.
     * @see #isSetSelection()
     * @see #getSelection()
     */
    void unsetSelection();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getSelection <em>Selection</em>}' list is set.
     * @return whether the value of the '<em>Selection</em>' list is set.
     * @see #unsetSelection()
     * @see #getSelection()
     */
    boolean isSetSelection();

	/**
     * Returns the value of the '<em><b>Item Type</b></em>' reference.
     * @return the value of the '<em>Item Type</em>' reference.
     * @see #isSetItemType()
     * @see #unsetItemType()
     * @see #setItemType(IItemType)
     */
    @Override
    IItemType getItemType();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getItemType <em>Item Type</em>}' reference.
     * @param value the new value of the '<em>Item Type</em>' reference.
     * @see #isSetItemType()
     * @see #unsetItemType()
     * @see #getItemType()
     */
    @Override
    void setItemType(IItemType value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getItemType <em>Item Type</em>}' reference.
     * @see #isSetItemType()
     * @see #getItemType()
     * @see #setItemType(IItemType)
     */
    void unsetItemType();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor#getItemType <em>Item Type</em>}' reference is set.
     * @return whether the value of the '<em>Item Type</em>' reference is set.
     * @see #unsetItemType()
     * @see #getItemType()
     * @see #setItemType(IItemType)
     */
    boolean isSetItemType();

} // ItemDescriptor
