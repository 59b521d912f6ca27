package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IKeyDescriptor;

/**
 *  A primary key made of a single field.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.KeyDescriptor#getField <em>Field</em>}</li>
 * </ul>
 * </p>
 */
public interface KeyDescriptor extends NamedDescriptor, IKeyDescriptor {
	/**
     * Returns the value of the '<em><b>Field</b></em>' reference.
     * @return the value of the '<em>Field</em>' reference.
     * @see #isSetField()
     * @see #unsetField()
     * @see #setField(IFieldDescriptor)
     */
    IFieldDescriptor getField();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.KeyDescriptor#getField <em>Field</em>}' reference.
     * @param value the new value of the '<em>Field</em>' reference.
     * @see #isSetField()
     * @see #unsetField()
     * @see #getField()
     */
    void setField(IFieldDescriptor value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.KeyDescriptor#getField <em>Field</em>}' reference.
     * @see #isSetField()
     * @see #getField()
     * @see #setField(IFieldDescriptor)
     */
    void unsetField();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.KeyDescriptor#getField <em>Field</em>}' reference is set.
     * @return whether the value of the '<em>Field</em>' reference is set.
     * @see #unsetField()
     * @see #getField()
     * @see #setField(IFieldDescriptor)
     */
    boolean isSetField();

} // KeyDescriptor
