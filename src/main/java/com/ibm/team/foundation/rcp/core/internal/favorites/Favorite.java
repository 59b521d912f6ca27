package com.ibm.team.foundation.rcp.core.internal.favorites;

import com.ibm.team.repository.common.IItemHandle;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Favorite</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getItem <em>Item</em>}</li>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getRepositoryUrl <em>Repository Url</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getFavorite()
 * @model
 * @generated
 */
public interface Favorite extends FavoritesNode, ModelAccessor{
	/**
	 * Returns the value of the '<em><b>Item</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Item</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Item</em>' containment reference.
	 * @see #setItem(IItemHandle)
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getFavorite_Item()
	 * @model containment="true"
	 * @generated
	 */
	IItemHandle getItem();

	/**
	 * Sets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getItem <em>Item</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Item</em>' containment reference.
	 * @see #getItem()
	 * @generated
	 */
	void setItem(IItemHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getItem <em>Item</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetItem()
	 * @see #getItem()
	 * @see #setItem(IItemHandle)
	 * @generated
	 */
	void unsetItem();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getItem <em>Item</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Item</em>' containment reference is set.
	 * @see #unsetItem()
	 * @see #getItem()
	 * @see #setItem(IItemHandle)
	 * @generated
	 */
	boolean isSetItem();

	/**
	 * Returns the value of the '<em><b>Repository Url</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Repository Url</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Repository Url</em>' attribute.
	 * @see #setRepositoryUrl(String)
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getFavorite_RepositoryUrl()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String" required="true"
	 *        extendedMetaData="kind='element'"
	 * @generated
	 */
	String getRepositoryUrl();

	/**
	 * Sets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getRepositoryUrl <em>Repository Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Repository Url</em>' attribute.
	 * @see #getRepositoryUrl()
	 * @generated
	 */
	void setRepositoryUrl(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getRepositoryUrl <em>Repository Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetRepositoryUrl()
	 * @see #getRepositoryUrl()
	 * @see #setRepositoryUrl(String)
	 * @generated
	 */
	void unsetRepositoryUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.Favorite#getRepositoryUrl <em>Repository Url</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Repository Url</em>' attribute is set.
	 * @see #unsetRepositoryUrl()
	 * @see #getRepositoryUrl()
	 * @see #setRepositoryUrl(String)
	 * @generated
	 */
	boolean isSetRepositoryUrl();

} // Favorite
