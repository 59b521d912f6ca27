package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IViewDescriptor;

/**
 * A table descriptor defined by an SQL select statement.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.ViewDescriptor#getSelect <em>Select</em>}</li>
 * </ul>
 * </p>
 */
public interface ViewDescriptor extends TableDescriptor, IViewDescriptor {

	/**
     * Returns the value of the '<em><b>Select</b></em>' attribute.
     * @return the value of the '<em>Select</em>' attribute.
     * @see #isSetSelect()
     * @see #unsetSelect()
     * @see #setSelect(String)
     */
    @Override
    String getSelect();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.ViewDescriptor#getSelect <em>Select</em>}' attribute.
     * @param value the new value of the '<em>Select</em>' attribute.
     * @see #isSetSelect()
     * @see #unsetSelect()
     * @see #getSelect()
     */
    @Override
    void setSelect(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.ViewDescriptor#getSelect <em>Select</em>}' attribute.
     * @see #isSetSelect()
     * @see #getSelect()
     * @see #setSelect(String)
     */
    void unsetSelect();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.ViewDescriptor#getSelect <em>Select</em>}' attribute is set.
     * @return whether the value of the '<em>Select</em>' attribute is set.
     * @see #unsetSelect()
     * @see #getSelect()
     * @see #setSelect(String)
     */
    boolean isSetSelect();

} // ViewDescriptor
