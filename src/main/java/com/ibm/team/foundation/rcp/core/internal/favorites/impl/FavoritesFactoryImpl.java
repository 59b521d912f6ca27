/*
 * Creates the favorites model objects. init returns the factory already registered under the
 * model's namespace URI, or else a new one, and create maps an EClass's classifier ID to the
 * matching create method.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites.impl;

import com.ibm.team.foundation.rcp.core.internal.favorites.Favorite;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFactory;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class FavoritesFactoryImpl extends EFactoryImpl implements FavoritesFactory {
	/**
	 * Creates the default factory implementation.
	 */
  public static FavoritesFactory init() {
		// A missing registration leads to a fresh unregistered factory, and so does any exception
		// in the lookup, such as a ClassCastException when the registered factory has another
		// type; the exception is logged first.
		try {
			FavoritesFactory theFavoritesFactory = (FavoritesFactory)EPackage.Registry.INSTANCE.getEFactory("http:///com/ibm/team/favoritesmodel.ecore"); 
			if (theFavoritesFactory != null) {
				return theFavoritesFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new FavoritesFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public FavoritesFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only the four favorites classes are accepted; any other classifier ID throws
		// IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
			case FavoritesPackage.FAVORITES_NODE: return (EObject)createFavoritesNode();
			case FavoritesPackage.URI_FAVORITE: return (EObject)createURIFavorite();
			case FavoritesPackage.FAVORITES_FOLDER: return (EObject)createFavoritesFolder();
			case FavoritesPackage.FAVORITE: return (EObject)createFavorite();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public FavoritesNode createFavoritesNode() {
		// The implementation constructors are protected, which still allows this call because the
		// factory is in the same package.
		FavoritesNodeImpl favoritesNode = new FavoritesNodeImpl();
		return favoritesNode;
	}

	public URIFavorite createURIFavorite() {
		URIFavoriteImpl uriFavorite = new URIFavoriteImpl();
		return uriFavorite;
	}

	public FavoritesFolder createFavoritesFolder() {
		FavoritesFolderImpl favoritesFolder = new FavoritesFolderImpl();
		return favoritesFolder;
	}

	public Favorite createFavorite() {
		FavoriteImpl favorite = new FavoriteImpl();
		return favorite;
	}

	/**
	 * This returns the package this factory instance is attached to, while the static getPackage
	 * returns the package singleton.
	 */
	public FavoritesPackage getFavoritesPackage() {
		return (FavoritesPackage)getEPackage();
	}

	public static FavoritesPackage getPackage() {
		return FavoritesPackage.eINSTANCE;
	}

} // FavoritesFactoryImpl
