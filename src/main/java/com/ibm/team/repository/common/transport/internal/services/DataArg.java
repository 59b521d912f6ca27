package com.ibm.team.repository.common.transport.internal.services;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Data Arg</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.DataArg#getType <em>Type</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getDataArg()
 * @model
 * @generated
 */
public interface DataArg extends EObject{
	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * The literals are from the enumeration {@link com.ibm.team.repository.common.transport.internal.services.DataArgType}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.ibm.team.repository.common.transport.internal.services.DataArgType
	 * @see #setType(DataArgType)
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getDataArg_Type()
	 * @model
	 * @generated
	 */
	DataArgType getType();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.transport.internal.services.DataArg#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see com.ibm.team.repository.common.transport.internal.services.DataArgType
	 * @see #getType()
	 * @generated
	 */
	void setType(DataArgType value);

} // DataArg
