package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Library</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Library#getAddress <em>Address</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Library#getBooks <em>Books</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Library#getMembers <em>Members</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Library#getContactInfo <em>Contact Info</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Library#getEvents <em>Events</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getLibrary()
 * @model
 * @generated
 */
public interface Library extends Auditable, LibraryHandle {

	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			ReadaccessPackage.eINSTANCE.getLibrary().getName(), "com.ibm.team.repository.tests.readaccess");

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
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getLibrary_Address()
	 * @model unsettable="true"
	 * @generated
	 */
	AddressHandle getAddress();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getAddress <em>Address</em>}' reference.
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
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getAddress <em>Address</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetAddress()
	 * @see #getAddress()
	 * @see #setAddress(AddressHandle)
	 * @generated
	 */
	void unsetAddress();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getAddress <em>Address</em>}' reference is set.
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
	 * Returns the value of the '<em><b>Books</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.readaccess.BookHandle}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Books</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Books</em>' reference list.
	 * @see #isSetBooks()
	 * @see #unsetBooks()
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getLibrary_Books()
	 * @model unsettable="true"
	 * @generated
	 */
	List getBooks();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getBooks <em>Books</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetBooks()
	 * @see #getBooks()
	 * @generated
	 */
	void unsetBooks();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getBooks <em>Books</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Books</em>' reference list is set.
	 * @see #unsetBooks()
	 * @see #getBooks()
	 * @generated
	 */
	boolean isSetBooks();

	/**
	 * Returns the value of the '<em><b>Members</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.readaccess.PersonHandle}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Members</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Members</em>' reference list.
	 * @see #isSetMembers()
	 * @see #unsetMembers()
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getLibrary_Members()
	 * @model unsettable="true"
	 * @generated
	 */
	List getMembers();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getMembers <em>Members</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetMembers()
	 * @see #getMembers()
	 * @generated
	 */
	void unsetMembers();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getMembers <em>Members</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Members</em>' reference list is set.
	 * @see #unsetMembers()
	 * @see #getMembers()
	 * @generated
	 */
	boolean isSetMembers();

	/**
	 * Returns the value of the '<em><b>Contact Info</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Contact Info</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Contact Info</em>' containment reference.
	 * @see #isSetContactInfo()
	 * @see #unsetContactInfo()
	 * @see #setContactInfo(ContactInfo)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getLibrary_ContactInfo()
	 * @model unsettable="true" containment="true"
	 * @generated
	 */
	ContactInfo getContactInfo();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getContactInfo <em>Contact Info</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Contact Info</em>' containment reference.
	 * @see #isSetContactInfo()
	 * @see #unsetContactInfo()
	 * @see #getContactInfo()
	 * @generated
	 */
	void setContactInfo(ContactInfo value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getContactInfo <em>Contact Info</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetContactInfo()
	 * @see #getContactInfo()
	 * @see #setContactInfo(ContactInfo)
	 * @generated
	 */
	void unsetContactInfo();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getContactInfo <em>Contact Info</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Contact Info</em>' containment reference is set.
	 * @see #unsetContactInfo()
	 * @see #getContactInfo()
	 * @see #setContactInfo(ContactInfo)
	 * @generated
	 */
	boolean isSetContactInfo();

	/**
	 * Returns the value of the '<em><b>Events</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.readaccess.Event}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Events</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Events</em>' containment reference list.
	 * @see #isSetEvents()
	 * @see #unsetEvents()
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getLibrary_Events()
	 * @model type="com.ibm.team.repository.internal.tests.readaccess.Event" unsettable="true" containment="true"
	 * @generated
	 */
	List getEvents();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getEvents <em>Events</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetEvents()
	 * @see #getEvents()
	 * @generated
	 */
	void unsetEvents();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Library#getEvents <em>Events</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Events</em>' containment reference list is set.
	 * @see #unsetEvents()
	 * @see #getEvents()
	 * @generated
	 */
	boolean isSetEvents();

} // Library
