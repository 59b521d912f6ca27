package com.ibm.team.fulltext.common.internal.result;

import com.ibm.team.foundation.common.URIReference;

import java.net.URI;

/**
 * Transfer object for a URI reference with name, details, type and URI.
 */
public interface URIReferenceDTO {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Details</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Details</em>' attribute.
	 * @generated
	 */
	String getDetails();

	/**
	 * Sets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getDetails <em>Details</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Details</em>' attribute.
	 * @generated
	 */
	void setDetails(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getDetails <em>Details</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetDetails();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getDetails <em>Details</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Details</em>' attribute is set.
	 * @generated
	 */
	boolean isSetDetails();

	/**
	 * Returns the value of the '<em><b>Type Val</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Type Val</em>' attribute.
	 * @generated
	 */
	String getTypeVal();

	/**
	 * Sets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getTypeVal <em>Type Val</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type Val</em>' attribute.
	 * @generated
	 */
	void setTypeVal(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getTypeVal <em>Type Val</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetTypeVal();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getTypeVal <em>Type Val</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Type Val</em>' attribute is set.
	 * @generated
	 */
	boolean isSetTypeVal();

	/**
	 * Returns the value of the '<em><b>Uri Val</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Uri Val</em>' attribute.
	 * @generated
	 */
	String getUriVal();

	/**
	 * Sets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getUriVal <em>Uri Val</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Uri Val</em>' attribute.
	 * @generated
	 */
	void setUriVal(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getUriVal <em>Uri Val</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetUriVal();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getUriVal <em>Uri Val</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Uri Val</em>' attribute is set.
	 * @generated
	 */
	boolean isSetUriVal();

	/**
	 * Converts to a URIReference object.
	 * @return URIReference object
	 */
	URIReference toURIReference();

	/**
	 * @return the URI of the referenced object
	 */
	URI getURI();
} //URIReferenceDTO
