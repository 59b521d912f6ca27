/*
 * Builds the Ecore metadata for the favorites model: a tree of nodes in which folders own child
 * nodes and the entries are repository-item favorites or URI favorites. init() is the entry point.
 * It reuses a package already registered under the namespace URI or constructs one, makes sure the
 * repository package is loaded, and runs createPackageContents before initializePackageContents.
 * It then freezes the result. The feature getters pick features by position in each class's own
 * feature list, so they depend on the order in which createPackageContents creates them. Boolean
 * guards make each phase run at most once.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites.impl;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.foundation.rcp.core.internal.favorites.Favorite;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFactory;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage;
import com.ibm.team.foundation.rcp.core.internal.favorites.ModelAccessor;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class FavoritesPackageImpl extends EPackageImpl implements
		FavoritesPackage {
	/**
	 * Each EClass field stays null until createPackageContents runs, so the class and feature
	 * getters are only usable after init().
	 */
	private EClass favoritesNodeEClass = null;

	private EClass uriFavoriteEClass = null;

	private EClass favoritesFolderEClass = null;

	private EClass favoriteEClass = null;

	private EClass modelAccessorEClass = null;

	private EClass modelAccessorFacadeEClass = null;

	/**
	 * Private so instances come only from init(); it hands the namespace URI and the factory
	 * singleton to EPackageImpl.
	 */
	private FavoritesPackageImpl() {
		super(eNS_URI, FavoritesFactory.eINSTANCE);
	}

	/**
	 * Static, so once any call has started building, later init() calls just return whatever the
	 * registry holds under eNS_URI.
	 */
	private static boolean isInited = false;

	public static FavoritesPackage init() {
		if (isInited) {
			return (FavoritesPackage) EPackage.Registry.INSTANCE
					.getEPackage(FavoritesPackage.eNS_URI);
		}
		// If the registry already maps the namespace URI to an instance of this class, that
		// instance is filled in rather than a second one being created.
		FavoritesPackageImpl theFavoritesPackage = (FavoritesPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage(FavoritesPackage.eNS_URI) instanceof FavoritesPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage(FavoritesPackage.eNS_URI)
				: new FavoritesPackageImpl());

		// Set before the contents are built, so an init() call made during building returns the
		// registry entry instead of building again.
		isInited = true;
		// Touching RepositoryPackage.eINSTANCE loads that package. initializePackageContents then
		// finds it in the registry when it types the Favorite item reference.
		RepositoryPackage.eINSTANCE.eClass();
		theFavoritesPackage.createPackageContents();
		theFavoritesPackage.initializePackageContents();
		// Freezing marks the finished metadata as fixed once both phases have run.
		theFavoritesPackage.freeze();
		return theFavoritesPackage;
	}

	public EClass getFavoritesNode() {
		return favoritesNodeEClass;
	}

	/**
	 * Index 0 is parent, 1 is text and 2 is sortOrder, matching the create calls for
	 * FavoritesNode. Reordering those calls would make these casts return the wrong feature or
	 * fail.
	 */
	public EReference getFavoritesNode_Parent() {
		return (EReference) favoritesNodeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFavoritesNode_Text() {
		return (EAttribute) favoritesNodeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getFavoritesNode_SortOrder() {
		return (EAttribute) favoritesNodeEClass.getEStructuralFeatures().get(2);
	}

	public EClass getURIFavorite() {
		return uriFavoriteEClass;
	}

	/**
	 * getEStructuralFeatures holds only locally declared features, so indexes start at 0 here even
	 * though URIFavorite also inherits the FavoritesNode features.
	 */
	public EAttribute getURIFavorite_Details() {
		return (EAttribute) uriFavoriteEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getURIFavorite_FavoriteType() {
		return (EAttribute) uriFavoriteEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getURIFavorite_Uri() {
		return (EAttribute) uriFavoriteEClass.getEStructuralFeatures().get(2);
	}

	public EClass getFavoritesFolder() {
		return favoritesFolderEClass;
	}

	public EReference getFavoritesFolder_Children() {
		return (EReference) favoritesFolderEClass.getEStructuralFeatures().get(
				0);
	}

	public EClass getFavorite() {
		return favoriteEClass;
	}

	/**
	 * Index 0 is item and 1 is repositoryUrl, in creation order.
	 */
	public EReference getFavorite_Item() {
		return (EReference) favoriteEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFavorite_RepositoryUrl() {
		return (EAttribute) favoriteEClass.getEStructuralFeatures().get(1);
	}

	public EClass getModelAccessor() {
		return modelAccessorEClass;
	}

	public EClass getModelAccessorFacade() {
		return modelAccessorFacadeEClass;
	}

	public FavoritesFactory getFavoritesFactory() {
		// Returns the factory passed to the constructor, cast to the favorites factory type.
		return (FavoritesFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * First phase: allocates every class and its features under the numeric IDs from
	 * FavoritesPackage, without names or types. Calling it again does nothing.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;
		favoritesNodeEClass = createEClass(FAVORITES_NODE);
		createEReference(favoritesNodeEClass, FAVORITES_NODE__PARENT);
		createEAttribute(favoritesNodeEClass, FAVORITES_NODE__TEXT);
		createEAttribute(favoritesNodeEClass, FAVORITES_NODE__SORT_ORDER);

		uriFavoriteEClass = createEClass(URI_FAVORITE);
		createEAttribute(uriFavoriteEClass, URI_FAVORITE__DETAILS);
		createEAttribute(uriFavoriteEClass, URI_FAVORITE__FAVORITE_TYPE);
		createEAttribute(uriFavoriteEClass, URI_FAVORITE__URI);

		favoritesFolderEClass = createEClass(FAVORITES_FOLDER);
		createEReference(favoritesFolderEClass, FAVORITES_FOLDER__CHILDREN);

		favoriteEClass = createEClass(FAVORITE);
		createEReference(favoriteEClass, FAVORITE__ITEM);
		createEAttribute(favoriteEClass, FAVORITE__REPOSITORY_URL);

		// ModelAccessor and ModelAccessorFacade get no features of their own.
		modelAccessorEClass = createEClass(MODEL_ACCESSOR);

		modelAccessorFacadeEClass = createEClass(MODEL_ACCESSOR_FACADE);
	}

	private boolean isInitialized = false;

	/**
	 * Second phase: must follow createPackageContents, because it reads the class fields and the
	 * positional getters to set names, supertypes, types and multiplicities. It also runs at most
	 * once.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Looked up from the registry rather than RepositoryPackage.eINSTANCE; this relies on
		// init() having loaded that package first.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage(RepositoryPackage.eNS_URI);

		// URIFavorite and Favorite each get two supertypes, FavoritesNode and ModelAccessor, while
		// FavoritesFolder extends FavoritesNode alone.
		uriFavoriteEClass.getESuperTypes().add(getFavoritesNode());
		uriFavoriteEClass.getESuperTypes().add(getModelAccessor());
		favoritesFolderEClass.getESuperTypes().add(getFavoritesNode());
		favoriteEClass.getESuperTypes().add(getFavoritesNode());
		favoriteEClass.getESuperTypes().add(getModelAccessor());

		initEClass(favoritesNodeEClass, FavoritesNode.class, "FavoritesNode",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Parent is a single-valued, non-containment link to a folder that resolves proxies. It
		// declares no opposite, so it is not linked to the folder's children reference by the
		// metadata.
		initEReference(getFavoritesNode_Parent(), getFavoritesFolder(), null,
				"parent", null, 0, 1, FavoritesNode.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFavoritesNode_Text(), ecorePackage.getEString(),
				"text", null, 0, 1, FavoritesNode.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// sortOrder is an unsettable double, so it can be told apart from an explicit zero through
		// isSet.
		initEAttribute(getFavoritesNode_SortOrder(), ecorePackage.getEDouble(),
				"sortOrder", null, 0, 1, FavoritesNode.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(uriFavoriteEClass, URIFavorite.class, "URIFavorite",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getURIFavorite_Details(), ecorePackage.getEString(),
				"details", null, 0, 1, URIFavorite.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getURIFavorite_FavoriteType(), ecorePackage.getEString(),
				"favoriteType", null, 0, 1, URIFavorite.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Unlike the other attributes, uri declares a default literal. URIFavoriteImpl uses the
		// same value as URI_EDEFAULT, and unsetUri restores it.
		initEAttribute(getURIFavorite_Uri(), ecorePackage.getEString(), "uri",
				"", 0, 1, URIFavorite.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(favoritesFolderEClass, FavoritesFolder.class,
				"FavoritesFolder", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Children is unbounded (upper bound -1) and composite, so each node is contained by at
		// most one folder. The contained nodes are not proxy-resolved.
		initEReference(getFavoritesFolder_Children(), getFavoritesNode(), null,
				"children", null, 0, -1, FavoritesFolder.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(favoriteEClass, Favorite.class, "Favorite", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// item is a contained 0..1 reference whose type comes from the repository package, so a
		// Favorite owns its item handle.
		initEReference(getFavorite_Item(), theRepositoryPackage
				.getItemHandleFacade(), null, "item", null, 0, 1,
				Favorite.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getFavorite_RepositoryUrl(), ecorePackage.getEString(),
				"repositoryUrl", null, 0, 1, Favorite.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		// ModelAccessor is an abstract interface class. The facade maps to IModelAccessor and is
		// flagged as not a generated instance class.
		initEClass(modelAccessorEClass, ModelAccessor.class, "ModelAccessor",
				IS_ABSTRACT, IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(modelAccessorFacadeEClass, IModelAccessor.class,
				"ModelAccessorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		// Puts the package in a resource named by its namespace URI; the annotations are added
		// after the classes exist.
		createResource(eNS_URI);
		createTeamModelAnnotations();
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
	}

	/**
	 * addAnnotation takes alternating key and value strings, so this array yields two entries.
	 */
	protected void createTeamModelAnnotations() {
		String source = "teamModel";
		addAnnotation(this, source, new String[] { "clientProject",
				"com.ibm.team.foundation.rcp.core", "clientSrcFolder",
				"model/src" });
	}

	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation(this, source, new String[] { "clientBasePackage",
				"com.ibm.team.foundation.rcp.core.internal",
				"clientPackageSuffix", "", "version", "0.1" });
	}

	/**
	 * Every class is marked as not database-persistable except the facade, which is instead tied
	 * to ModelAccessor through facadeForClass.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation(favoritesNodeEClass, source, new String[] {
				"dbPersistable", "false" });
		addAnnotation(uriFavoriteEClass, source, new String[] { "dbPersistable",
				"false" });
		addAnnotation(favoritesFolderEClass, source, new String[] {
				"dbPersistable", "false" });
		addAnnotation(favoriteEClass, source,
				new String[] { "dbPersistable", "false" });
		addAnnotation(modelAccessorEClass, source, new String[] {
				"dbPersistable", "false" });
		addAnnotation(modelAccessorFacadeEClass, source,
				new String[] { "facadeForClass", "ModelAccessor" });
	}

}
