package com.ibm.team.foundation.rcp.core.internal.favorites;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Favorites Folder</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder#getChildren <em>Children</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getFavoritesFolder()
 * @model
 * @generated
 */
public interface FavoritesFolder extends FavoritesNode{
	/**
	 * Returns the value of the '<em><b>Children</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode}.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Children</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Children</em>' containment reference list.
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getFavoritesFolder_Children()
	 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode#getParent
	 * @model type="com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode" opposite="parent" containment="true"
	 * @generated
	 */
	List getChildren();

	/**
	 * Unsets the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder#getChildren <em>Children</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetChildren()
	 * @see #getChildren()
	 * @generated
	 */
	void unsetChildren();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder#getChildren <em>Children</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Children</em>' containment reference list is set.
	 * @see #unsetChildren()
	 * @see #getChildren()
	 * @generated
	 */
	boolean isSetChildren();

} // FavoritesFolder
