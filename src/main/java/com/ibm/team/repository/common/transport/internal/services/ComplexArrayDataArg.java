package com.ibm.team.repository.common.transport.internal.services;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Complex Array Data Arg</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg#getValues <em>Values</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg#getIndices <em>Indices</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getComplexArrayDataArg()
 * @model
 * @generated
 */
public interface ComplexArrayDataArg extends DataArg{
	/**
	 * Returns the value of the '<em><b>Values</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.repository.common.transport.internal.services.DataArg}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Values</em>' containment reference list.
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getComplexArrayDataArg_Values()
	 * @model containment="true"
	 * @generated
	 */
	EList getValues();

	/**
	 * Returns the value of the '<em><b>Indices</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.Integer}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Indices</em>' attribute list.
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getComplexArrayDataArg_Indices()
	 * @model dataType="com.ibm.team.repository.common.transport.internal.services.Integer"
	 * @generated
	 */
	EList getIndices();

} // ComplexArrayDataArg
