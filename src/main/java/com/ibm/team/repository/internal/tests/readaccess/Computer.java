package com.ibm.team.repository.internal.tests.readaccess;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Computer</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Computer#getOs <em>Os</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getComputer()
 * @model
 * @generated
 */
public interface Computer extends Capital, ComputerHandle {
	/**
	 * Returns the value of the '<em><b>Os</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Os</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Os</em>' attribute.
	 * @see #setOs(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getComputer_Os()
	 * @model
	 * @generated
	 */
	String getOs();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Computer#getOs <em>Os</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Os</em>' attribute.
	 * @see #isSetOs()
	 * @see #unsetOs()
	 * @see #getOs()
	 * @generated
	 */
	void setOs(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Computer#getOs <em>Os</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetOs()
	 * @see #getOs()
	 * @see #setOs(String)
	 * @generated
	 */
	void unsetOs();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Computer#getOs <em>Os</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Os</em>' attribute is set.
	 * @see #unsetOs()
	 * @see #getOs()
	 * @see #setOs(String)
	 * @generated
	 */
	boolean isSetOs();

} // Computer
