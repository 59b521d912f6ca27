package com.ibm.team.foundation.rcp.core.internal.favorites;

import com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoritesFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create
 * method for each non-abstract class of the model. <!-- end-user-doc -->
 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage
 * @generated
 */
public interface FavoritesFactory extends EFactory
{
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	FavoritesFactory eINSTANCE = com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoritesFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Favorites Node</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Favorites Node</em>'.
	 * @generated
	 */
	FavoritesNode createFavoritesNode();

	/**
	 * Returns a new object of class '<em>URI Favorite</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>URI Favorite</em>'.
	 * @generated
	 */
	URIFavorite createURIFavorite();

	/**
	 * Returns a new object of class '<em>Folder</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Folder</em>'.
	 * @generated
	 */
	FavoritesFolder createFavoritesFolder();

	/**
	 * Returns a new object of class '<em>Favorite</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Favorite</em>'.
	 * @generated
	 */
	Favorite createFavorite();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	FavoritesPackage getFavoritesPackage();

} //FavoritesFactory
