package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.model.Helper;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Contact Info</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getPhone <em>Phone</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getEmail <em>Email</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getContactInfo()
 * @model
 * @generated
 */
public interface ContactInfo extends Helper {
	/**
	 * Returns the value of the '<em><b>Phone</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Phone</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Phone</em>' attribute.
	 * @see #setPhone(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getContactInfo_Phone()
	 * @model
	 * @generated
	 */
	String getPhone();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getPhone <em>Phone</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Phone</em>' attribute.
	 * @see #isSetPhone()
	 * @see #unsetPhone()
	 * @see #getPhone()
	 * @generated
	 */
	void setPhone(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getPhone <em>Phone</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetPhone()
	 * @see #getPhone()
	 * @see #setPhone(String)
	 * @generated
	 */
	void unsetPhone();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getPhone <em>Phone</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Phone</em>' attribute is set.
	 * @see #unsetPhone()
	 * @see #getPhone()
	 * @see #setPhone(String)
	 * @generated
	 */
	boolean isSetPhone();

	/**
	 * Returns the value of the '<em><b>Email</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Email</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Email</em>' attribute.
	 * @see #setEmail(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getContactInfo_Email()
	 * @model
	 * @generated
	 */
	String getEmail();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getEmail <em>Email</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Email</em>' attribute.
	 * @see #isSetEmail()
	 * @see #unsetEmail()
	 * @see #getEmail()
	 * @generated
	 */
	void setEmail(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getEmail <em>Email</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetEmail()
	 * @see #getEmail()
	 * @see #setEmail(String)
	 * @generated
	 */
	void unsetEmail();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.ContactInfo#getEmail <em>Email</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Email</em>' attribute is set.
	 * @see #unsetEmail()
	 * @see #getEmail()
	 * @see #setEmail(String)
	 * @generated
	 */
	boolean isSetEmail();

} // ContactInfo
