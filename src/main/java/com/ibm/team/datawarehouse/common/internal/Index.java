package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IIndexDescriptor;

import java.util.List;

/**
 *  A table index
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.Index#getFields <em>Fields</em>}</li>
 * </ul>
 * </p>
 */
public interface Index extends IIndexDescriptor {
        /**
     * Returns the value of the '<em><b>Fields</b></em>' list.
     * @return the value of the '<em>Fields</em>' list.
     * @see #isSetFields()
     * @see #unsetFields()
     */
    List getFields();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.Index#getFields <em>Fields</em>}' list.
     * @see #isSetFields()
     * @see #getFields()
     */
    void unsetFields();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.Index#getFields <em>Fields</em>}' list is set.
     * @return whether the value of the '<em>Fields</em>' list is set.
     * @see #unsetFields()
     * @see #getFields()
     */
    boolean isSetFields();

} // Index
