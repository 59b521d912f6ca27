package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Auditable;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Person</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhone <em>Phone</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Person#getAddress <em>Address</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhoto <em>Photo</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Person#getName <em>Name</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getPerson()
 * @model
 * @generated
 */
public interface Person extends Auditable, PersonHandle {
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
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getPerson_Phone()
	 * @model
	 * @generated
	 */
	String getPhone();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhone <em>Phone</em>}' attribute.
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
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhone <em>Phone</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetPhone()
	 * @see #getPhone()
	 * @see #setPhone(String)
	 * @generated
	 */
	void unsetPhone();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhone <em>Phone</em>}' attribute is set.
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
	 * Returns the value of the '<em><b>Address</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Address</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Address</em>' reference.
	 * @see #isSetAddress()
	 * @see #unsetAddress()
	 * @see #setAddress(AddressHandle)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getPerson_Address()
	 * @model unsettable="true"
	 * @generated
	 */
	AddressHandle getAddress();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getAddress <em>Address</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Address</em>' reference.
	 * @see #isSetAddress()
	 * @see #unsetAddress()
	 * @see #getAddress()
	 * @generated
	 */
	void setAddress(AddressHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getAddress <em>Address</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetAddress()
	 * @see #getAddress()
	 * @see #setAddress(AddressHandle)
	 * @generated
	 */
	void unsetAddress();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getAddress <em>Address</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Address</em>' reference is set.
	 * @see #unsetAddress()
	 * @see #getAddress()
	 * @see #setAddress(AddressHandle)
	 * @generated
	 */
	boolean isSetAddress();

	/**
	 * Returns the value of the '<em><b>Photo</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Photo</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Photo</em>' reference.
	 * @see #isSetPhoto()
	 * @see #unsetPhoto()
	 * @see #setPhoto(IContent)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getPerson_Photo()
	 * @model dataType="com.ibm.team.repository.Content" unsettable="true" resolveProxies="false"
	 * @generated
	 */
	IContent getPhoto();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhoto <em>Photo</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Photo</em>' reference.
	 * @see #isSetPhoto()
	 * @see #unsetPhoto()
	 * @see #getPhoto()
	 * @generated
	 */
	void setPhoto(IContent value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhoto <em>Photo</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetPhoto()
	 * @see #getPhoto()
	 * @see #setPhoto(IContent)
	 * @generated
	 */
	void unsetPhoto();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getPhoto <em>Photo</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Photo</em>' reference is set.
	 * @see #unsetPhoto()
	 * @see #getPhoto()
	 * @see #setPhoto(IContent)
	 * @generated
	 */
	boolean isSetPhoto();

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Name</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getPerson_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Person#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	boolean isSetName();

} // Person
