package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.model.Auditable;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Capital</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCapitalId <em>Capital Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCategory <em>Category</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getCapital()
 * @model
 * @generated
 */
public interface Capital extends Auditable, CapitalHandle {
	/**
	 * Returns the value of the '<em><b>Capital Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Capital Id</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Capital Id</em>' attribute.
	 * @see #setCapitalId(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getCapital_CapitalId()
	 * @model
	 * @generated
	 */
	String getCapitalId();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCapitalId <em>Capital Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Capital Id</em>' attribute.
	 * @see #isSetCapitalId()
	 * @see #unsetCapitalId()
	 * @see #getCapitalId()
	 * @generated
	 */
	void setCapitalId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCapitalId <em>Capital Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCapitalId()
	 * @see #getCapitalId()
	 * @see #setCapitalId(String)
	 * @generated
	 */
	void unsetCapitalId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCapitalId <em>Capital Id</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Capital Id</em>' attribute is set.
	 * @see #unsetCapitalId()
	 * @see #getCapitalId()
	 * @see #setCapitalId(String)
	 * @generated
	 */
	boolean isSetCapitalId();

	/**
	 * Returns the value of the '<em><b>Category</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Category</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Category</em>' attribute.
	 * @see #setCategory(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getCapital_Category()
	 * @model
	 * @generated
	 */
	String getCategory();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCategory <em>Category</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Category</em>' attribute.
	 * @see #isSetCategory()
	 * @see #unsetCategory()
	 * @see #getCategory()
	 * @generated
	 */
	void setCategory(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCategory <em>Category</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCategory()
	 * @see #getCategory()
	 * @see #setCategory(String)
	 * @generated
	 */
	void unsetCategory();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Capital#getCategory <em>Category</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Category</em>' attribute is set.
	 * @see #unsetCategory()
	 * @see #getCategory()
	 * @see #setCategory(String)
	 * @generated
	 */
	boolean isSetCategory();

} // Capital
