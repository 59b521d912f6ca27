package com.ibm.team.repository.common.transport.internal.services;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Object Array Data Arg</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg#getDataArgs <em>Data Args</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getObjectArrayDataArg()
 * @model
 * @generated
 */
public interface ObjectArrayDataArg extends DataArg{
	/**
	 * Returns the value of the '<em><b>Data Args</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.repository.common.transport.internal.services.DataArg}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Data Args</em>' containment reference list.
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getObjectArrayDataArg_DataArgs()
	 * @model containment="true"
	 * @generated
	 */
	EList getDataArgs();

} // ObjectArrayDataArg
