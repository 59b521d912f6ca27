package com.ibm.team.opaque.common.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Auditable;

public interface Opaque extends Auditable, OpaqueHandle {
	/**
	 * Returns the value of the '<em><b>Location</b></em>' attribute.
	 * The default value is <code>""</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @return the value of the '<em>Location</em>' attribute.
	 */
	String getLocation();

	/**
	 * Sets the value of the '{@link com.ibm.team.opaque.common.internal.Opaque#getLocation <em>Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Location</em>' attribute.
	 * @generated
	 */
	void setLocation(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.opaque.common.internal.Opaque#getLocation <em>Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLocation()
	 * @see #getLocation()
	 * @see #setLocation(String)
	 * @generated
	 */
	void unsetLocation();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.opaque.common.internal.Opaque#getLocation <em>Location</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Location</em>' attribute is set.
	 * @see #unsetLocation()
	 * @see #getLocation()
	 * @see #setLocation(String)
	 * @generated
	 */
	boolean isSetLocation();

	/**
	 * Returns the value of the '<em><b>Content</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @return the value of the '<em>Content</em>' containment reference.
	 */
	IContent getContent();

	/**
	 * Sets the value of the '{@link com.ibm.team.opaque.common.internal.Opaque#getContent <em>Content</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Content</em>' containment reference.
	 * @generated
	 */
	void setContent(IContent value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.opaque.common.internal.Opaque#getContent <em>Content</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetContent()
	 * @see #getContent()
	 * @see #setContent(IContent)
	 * @generated
	 */
	void unsetContent();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.opaque.common.internal.Opaque#getContent <em>Content</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Content</em>' containment reference is set.
	 * @see #unsetContent()
	 * @see #getContent()
	 * @see #setContent(IContent)
	 * @generated
	 */
	boolean isSetContent();

} // Opaque
