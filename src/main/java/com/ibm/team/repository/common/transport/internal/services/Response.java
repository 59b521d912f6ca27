package com.ibm.team.repository.common.transport.internal.services;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Response</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.Response#getReturnValue <em>Return Value</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getResponse()
 * @model
 * @generated
 */
public interface Response extends Message{
	/**
	 * Returns the value of the '<em><b>Return Value</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Return Value</em>' containment reference.
	 * @see #setReturnValue(DataArg)
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getResponse_ReturnValue()
	 * @model containment="true"
	 * @generated
	 */
	DataArg getReturnValue();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.transport.internal.services.Response#getReturnValue <em>Return Value</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Return Value</em>' containment reference.
	 * @see #getReturnValue()
	 * @generated
	 */
	void setReturnValue(DataArg value);

} // Response
