package com.ibm.team.foundation.rcp.core.internal.favorites;

import java.net.URI;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>URI
 * Favorite</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getDetails
 * <em>Details</em>}</li>
 * <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getFavoriteType
 * <em>Favorite Type</em>}</li>
 * <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getUri
 * <em>Uri</em>}</li>
 * </ul>
 * </p>
 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getURIFavorite()
 * @model
 * @generated
 */
public interface URIFavorite extends FavoritesNode, ModelAccessor {

	/**
	 * Returns the value of the '<em><b>Details</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Details</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Details</em>' attribute.
	 * @see #setDetails(String)
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getURIFavorite_Details()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String"
	 * @generated
	 */
	String getDetails();

	/**
	 * Sets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getDetails <em>Details</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Details</em>' attribute.
	 * @see #getDetails()
	 * @generated
	 */
	void setDetails(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getDetails <em>Details</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDetails()
	 * @see #getDetails()
	 * @see #setDetails(String)
	 * @generated
	 */
	void unsetDetails();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getDetails <em>Details</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Details</em>' attribute is set.
	 * @see #unsetDetails()
	 * @see #getDetails()
	 * @see #setDetails(String)
	 * @generated
	 */
	boolean isSetDetails();

	/**
	 * Returns the value of the '<em><b>Favorite Type</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Favorite Type</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Favorite Type</em>' attribute.
	 * @see #setFavoriteType(String)
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getURIFavorite_FavoriteType()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String"
	 * @generated
	 */
	String getFavoriteType();

	/**
	 * Sets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getFavoriteType <em>Favorite Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Favorite Type</em>' attribute.
	 * @see #getFavoriteType()
	 * @generated
	 */
	void setFavoriteType(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getFavoriteType <em>Favorite Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetFavoriteType()
	 * @see #getFavoriteType()
	 * @see #setFavoriteType(String)
	 * @generated
	 */
	void unsetFavoriteType();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getFavoriteType <em>Favorite Type</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Favorite Type</em>' attribute is set.
	 * @see #unsetFavoriteType()
	 * @see #getFavoriteType()
	 * @see #setFavoriteType(String)
	 * @generated
	 */
	boolean isSetFavoriteType();

	/**
	 * Returns the value of the '<em><b>Uri</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Uri</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Uri</em>' attribute.
	 * @see #setUri(String)
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getURIFavorite_Uri()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String" required="true"
	 * @generated
	 */
	String getUri();

	/**
	 * Sets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getUri <em>Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Uri</em>' attribute.
	 * @see #getUri()
	 * @generated
	 */
	void setUri(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getUri <em>Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetUri()
	 * @see #getUri()
	 * @see #setUri(String)
	 * @generated
	 */
	void unsetUri();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite#getUri <em>Uri</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Uri</em>' attribute is set.
	 * @see #unsetUri()
	 * @see #getUri()
	 * @see #setUri(String)
	 * @generated
	 */
	boolean isSetUri();

	/**
	 * Return the URI associated with the favorite object or <code>null</code>.
	 * 
	 * @return the favorite URI and null otherwise
	 */
	URI uri();
	
	void setResolvedObject(Object resolvedObject);
} // URIFavorite
