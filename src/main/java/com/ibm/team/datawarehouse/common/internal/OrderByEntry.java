package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;

/**
 * A typed OrderBy map entry
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedKey <em>Typed Key</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedValue <em>Typed Value</em>}</li>
 * </ul>
 * </p>
 */
public interface OrderByEntry {
        /**
     * Returns the value of the '<em><b>Typed Key</b></em>' reference.
     * @return the value of the '<em>Typed Key</em>' reference.
     * @see #isSetTypedKey()
     * @see #unsetTypedKey()
     * @see #setTypedKey(IFieldDescriptor)
     */
    IFieldDescriptor getTypedKey();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedKey <em>Typed Key</em>}' reference.
     * @param value the new value of the '<em>Typed Key</em>' reference.
     * @see #isSetTypedKey()
     * @see #unsetTypedKey()
     * @see #getTypedKey()
     */
    void setTypedKey(IFieldDescriptor value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedKey <em>Typed Key</em>}' reference.
     * @see #isSetTypedKey()
     * @see #getTypedKey()
     * @see #setTypedKey(IFieldDescriptor)
     */
    void unsetTypedKey();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedKey <em>Typed Key</em>}' reference is set.
     * @return whether the value of the '<em>Typed Key</em>' reference is set.
     * @see #unsetTypedKey()
     * @see #getTypedKey()
     * @see #setTypedKey(IFieldDescriptor)
     */
    boolean isSetTypedKey();

    /**
     * Returns the value of the '<em><b>Typed Value</b></em>' attribute.
     * @return the value of the '<em>Typed Value</em>' attribute.
     * @see #isSetTypedValue()
     * @see #unsetTypedValue()
     * @see #setTypedValue(OrderByKind)
     */
    OrderByKind getTypedValue();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedValue <em>Typed Value</em>}' attribute.
     * @param value the new value of the '<em>Typed Value</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.OrderByKind
     * @see #isSetTypedValue()
     * @see #unsetTypedValue()
     * @see #getTypedValue()
     */
    void setTypedValue(OrderByKind value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedValue <em>Typed Value</em>}' attribute.
     * @see #isSetTypedValue()
     * @see #getTypedValue()
     * @see #setTypedValue(OrderByKind)
     */
    void unsetTypedValue();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.OrderByEntry#getTypedValue <em>Typed Value</em>}' attribute is set.
     * @return whether the value of the '<em>Typed Value</em>' attribute is set.
     * @see #unsetTypedValue()
     * @see #getTypedValue()
     * @see #setTypedValue(OrderByKind)
     */
    boolean isSetTypedValue();

} // OrderByEntry
