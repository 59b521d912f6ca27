package com.ibm.team.repository.internal.friends.model;

import com.ibm.team.repository.common.model.Helper;

/**
 * A representation of the model object '<em><b>URL</b></em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.friends.model.URL#getUrl <em>Url</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getURL()
 * @generated
 */
public interface URL extends Helper {

	/**
	 * Returns the value of the '<em><b>Url</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Url</em>' attribute.
	 * @see #setUrl(String)
	 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getURL_Url()
	 * @generated
	 */
	String getUrl();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.friends.model.URL#getUrl <em>Url</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Url</em>' attribute.
	 * @see #getUrl()
	 * @generated
	 */
	void setUrl(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.friends.model.URL#getUrl <em>Url</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isSetUrl()
	 * @see #getUrl()
	 * @see #setUrl(String)
	 * @generated
	 */
	void unsetUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.friends.model.URL#getUrl <em>Url</em>}'
	 * attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return whether the value of the '<em>Url</em>' attribute is set.
	 * @see #unsetUrl()
	 * @see #getUrl()
	 * @see #setUrl(String)
	 * @generated
	 */
	boolean isSetUrl();

} // URL
