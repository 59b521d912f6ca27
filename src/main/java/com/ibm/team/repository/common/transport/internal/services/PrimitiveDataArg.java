package com.ibm.team.repository.common.transport.internal.services;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Primitive Data Arg</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg#getValue_2 <em>Value</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getPrimitiveDataArg()
 * @model
 * @generated
 */
public interface PrimitiveDataArg extends DataArg{
	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #setValue(String)
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getPrimitiveDataArg_Value()
	 * @model
	 * @generated
	 */
	String getValue_2();

	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute: the same as
	 * {@link #getValue_2()}.
	 */
	String getValue();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg#getValue_2 <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #getValue_2()
	 * @generated
	 */
	void setValue(String value);

} // PrimitiveDataArg
