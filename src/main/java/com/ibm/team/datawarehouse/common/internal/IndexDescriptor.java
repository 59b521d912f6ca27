package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IIndexDescriptor;

import java.util.List;

/**
 *  A database index.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.IndexDescriptor#getFields <em>Fields</em>}</li>
 * </ul>
 * </p>
 */
public interface IndexDescriptor extends NamedDescriptor, IIndexDescriptor {
	/**
     * Returns the value of the '<em><b>Fields</b></em>' list.
     * @return the value of the '<em>Fields</em>' list.
     * @see #isSetFields()
     * @see #unsetFields()
     */
    List getFields();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.IndexDescriptor#getFields <em>Fields</em>}' list.
     * @see #isSetFields()
     * @see #getFields()
     */
    void unsetFields();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.IndexDescriptor#getFields <em>Fields</em>}' list is set.
     * @return whether the value of the '<em>Fields</em>' list is set.
     * @see #unsetFields()
     * @see #getFields()
     */
    boolean isSetFields();

} // IndexDescriptor
