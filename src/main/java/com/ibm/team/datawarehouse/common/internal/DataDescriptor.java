package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IDataDescriptor;

/**
 * Internal model form of IDataDescriptor, joining its public provider accessors with the internal
 * TableDescriptor model. The extra unset and isSet calls tell a provider that was never assigned,
 * or was unset, apart from one that was explicitly set. getDataProvider alone cannot make that
 * distinction.
 */
public interface DataDescriptor extends TableDescriptor, IDataDescriptor {

    /**
     * Returns the value of the '<em><b>Provider</b></em>' attribute.
     * @return the value of the '<em>Provider</em>' attribute.
     * @see #isSetDataProvider()
     * @see #unsetDataProvider()
     * @see #setDataProvider(String)
     */
	@Override
	String getDataProvider();

	/**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.DataDescriptor#getDataProvider <em>Provider</em>}' attribute.
     * @param value the new value of the '<em>Provider</em>' attribute.
     * @see #isSetDataProvider()
     * @see #unsetDataProvider()
     * @see #getDataProvider()
     */
	@Override
	void setDataProvider(String value);

	/**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.DataDescriptor#getDataProvider <em>Provider</em>}' attribute.
     * @see #isSetDataProvider()
     * @see #getDataProvider()
     * @see #setDataProvider(String)
     */
	void unsetDataProvider();

	/**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.DataDescriptor#getDataProvider <em>Provider</em>}' attribute is set.
     * @return whether the value of the '<em>Provider</em>' attribute is set.
     * @see #unsetDataProvider()
     * @see #getDataProvider()
     * @see #setDataProvider(String)
     */
	boolean isSetDataProvider();

} // DataDescriptor
