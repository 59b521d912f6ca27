package com.ibm.team.repository.common.transport.internal.services;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Complex Data Arg</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.transport.internal.services.ComplexDataArg#getValue_2 <em>Value</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getComplexDataArg()
 * @model
 * @generated
 */
public interface ComplexDataArg extends DataArg{
	/**
	 * Returns the value of the '<em><b>Value</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Value</em>' containment reference.
	 * @see #setValue(EObject)
	 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getComplexDataArg_Value()
	 * @model containment="true"
	 * @generated
	 */
	EObject getValue_2();

	/**
	 * Returns the value of the '<em><b>Value</b></em>' containment reference: the same as
	 * {@link #getValue_2()}.
	 */
	EObject getValue();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.transport.internal.services.ComplexDataArg#getValue_2 <em>Value</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Value</em>' containment reference.
	 * @see #getValue_2()
	 * @generated
	 */
	void setValue(EObject value);

} // ComplexDataArg
