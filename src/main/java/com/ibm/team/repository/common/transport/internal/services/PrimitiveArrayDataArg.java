package com.ibm.team.repository.common.transport.internal.services;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Primitive Array Data Arg</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg#getValues <em>Values</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg#getIndices <em>Indices</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getPrimitiveArrayDataArg()
 * @model
 * @generated
 */
public interface PrimitiveArrayDataArg extends DataArg{
	/**
	 * Returns the value of the '<em><b>Values</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Values</em>' attribute list.
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getPrimitiveArrayDataArg_Values()
	 * @model
	 * @generated
	 */
	EList getValues();

	/**
	 * Returns the value of the '<em><b>Indices</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.Integer}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Indices</em>' attribute list.
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getPrimitiveArrayDataArg_Indices()
	 * @model dataType="com.ibm.team.repository.common.transport.internal.services.Integer"
	 * @generated
	 */
	EList getIndices();

} // PrimitiveArrayDataArg
