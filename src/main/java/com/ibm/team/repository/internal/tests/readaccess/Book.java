package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.model.Auditable;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Book</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Book#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Book#getAuthor <em>Author</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Book#getIllustrator <em>Illustrator</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Book#getCheckedOutBy <em>Checked Out By</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Book#getLocation <em>Location</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBook()
 * @model
 * @generated
 */
public interface Book extends Auditable, BookHandle {
	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Title</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Title</em>' attribute.
	 * @see #setTitle(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBook_Title()
	 * @model
	 * @generated
	 */
	String getTitle();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	void unsetTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getTitle <em>Title</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Title</em>' attribute is set.
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	boolean isSetTitle();

	/**
	 * Returns the value of the '<em><b>Author</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Author</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Author</em>' attribute.
	 * @see #setAuthor(String)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBook_Author()
	 * @model
	 * @generated
	 */
	String getAuthor();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getAuthor <em>Author</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Author</em>' attribute.
	 * @see #isSetAuthor()
	 * @see #unsetAuthor()
	 * @see #getAuthor()
	 * @generated
	 */
	void setAuthor(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getAuthor <em>Author</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetAuthor()
	 * @see #getAuthor()
	 * @see #setAuthor(String)
	 * @generated
	 */
	void unsetAuthor();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getAuthor <em>Author</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Author</em>' attribute is set.
	 * @see #unsetAuthor()
	 * @see #getAuthor()
	 * @see #setAuthor(String)
	 * @generated
	 */
	boolean isSetAuthor();

	/**
	 * Returns the value of the '<em><b>Illustrator</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Illustrator</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Illustrator</em>' reference.
	 * @see #isSetIllustrator()
	 * @see #unsetIllustrator()
	 * @see #setIllustrator(PersonHandle)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBook_Illustrator()
	 * @model unsettable="true"
	 * @generated
	 */
	PersonHandle getIllustrator();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getIllustrator <em>Illustrator</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Illustrator</em>' reference.
	 * @see #isSetIllustrator()
	 * @see #unsetIllustrator()
	 * @see #getIllustrator()
	 * @generated
	 */
	void setIllustrator(PersonHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getIllustrator <em>Illustrator</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetIllustrator()
	 * @see #getIllustrator()
	 * @see #setIllustrator(PersonHandle)
	 * @generated
	 */
	void unsetIllustrator();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getIllustrator <em>Illustrator</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Illustrator</em>' reference is set.
	 * @see #unsetIllustrator()
	 * @see #getIllustrator()
	 * @see #setIllustrator(PersonHandle)
	 * @generated
	 */
	boolean isSetIllustrator();

	/**
	 * Returns the value of the '<em><b>Checked Out By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Checked Out By</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Checked Out By</em>' reference.
	 * @see #isSetCheckedOutBy()
	 * @see #unsetCheckedOutBy()
	 * @see #setCheckedOutBy(PersonHandle)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBook_CheckedOutBy()
	 * @model unsettable="true"
	 * @generated
	 */
	PersonHandle getCheckedOutBy();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getCheckedOutBy <em>Checked Out By</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Checked Out By</em>' reference.
	 * @see #isSetCheckedOutBy()
	 * @see #unsetCheckedOutBy()
	 * @see #getCheckedOutBy()
	 * @generated
	 */
	void setCheckedOutBy(PersonHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getCheckedOutBy <em>Checked Out By</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCheckedOutBy()
	 * @see #getCheckedOutBy()
	 * @see #setCheckedOutBy(PersonHandle)
	 * @generated
	 */
	void unsetCheckedOutBy();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getCheckedOutBy <em>Checked Out By</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Checked Out By</em>' reference is set.
	 * @see #unsetCheckedOutBy()
	 * @see #getCheckedOutBy()
	 * @see #setCheckedOutBy(PersonHandle)
	 * @generated
	 */
	boolean isSetCheckedOutBy();

	/**
	 * Returns the value of the '<em><b>Location</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Location</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Location</em>' reference.
	 * @see #isSetLocation()
	 * @see #unsetLocation()
	 * @see #setLocation(AddressHandle)
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBook_Location()
	 * @model unsettable="true"
	 * @generated
	 */
	AddressHandle getLocation();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getLocation <em>Location</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Location</em>' reference.
	 * @see #isSetLocation()
	 * @see #unsetLocation()
	 * @see #getLocation()
	 * @generated
	 */
	void setLocation(AddressHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getLocation <em>Location</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLocation()
	 * @see #getLocation()
	 * @see #setLocation(AddressHandle)
	 * @generated
	 */
	void unsetLocation();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Book#getLocation <em>Location</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Location</em>' reference is set.
	 * @see #unsetLocation()
	 * @see #getLocation()
	 * @see #setLocation(AddressHandle)
	 * @generated
	 */
	boolean isSetLocation();

} // Book
