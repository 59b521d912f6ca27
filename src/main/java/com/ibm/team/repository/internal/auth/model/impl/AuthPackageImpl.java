/*
 * Defines the EMF metamodel for four auth classes: the JAuthToken and AppCreds items and their
 * handle classes. init builds one package instance and fills it in two ordered phases:
 * createPackageContents makes the classes and their features, then initializePackageContents names
 * them, types them and links them to the repository package. The package is then frozen and
 * registered under eNS_URI. Feature getters read each class's feature list by position, so they
 * depend on the order in which the create phase adds features. Annotations added at the end attach
 * key/value metadata for persistence, handles and queries.
 */
package com.ibm.team.repository.internal.auth.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.AuthFactory;
import com.ibm.team.repository.internal.auth.model.AuthPackage;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class AuthPackageImpl extends EPackageImpl implements AuthPackage {
	/**
	 * The class fields stay null until createPackageContents runs, so before that the class
	 * getters return null and the feature getters throw NullPointerException.
	 */
	private EClass jAuthTokenEClass = null;
	private EClass jAuthTokenHandleEClass = null;
	private EClass appCredsEClass = null;
	private EClass appCredsHandleEClass = null;

	/**
	 * Private, so instances come only from init; the superclass call records the namespace URI and
	 * the factory that getAuthFactory later returns.
	 */
	private AuthPackageImpl() {
		super(eNS_URI, AuthFactory.eINSTANCE);
	}

	/**
	 * Static guard for init, shared across every call and instance.
	 */
	private static boolean isInited = false;

	public static AuthPackage init() {
		// On a repeat call the package is fetched back from the registry, where the first call
		// stored it.
		if (isInited) return (AuthPackage)EPackage.Registry.INSTANCE.getEPackage(AuthPackage.eNS_URI);
		// If the registry entry is already an AuthPackageImpl it is reused; any other entry, or
		// none, leads to a new instance.
		AuthPackageImpl theAuthPackage = (AuthPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof AuthPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new AuthPackageImpl());
		// Set before the contents are built, so a nested call to init during the steps below takes
		// the early return instead of building a second package.
		isInited = true;
		// Touches the repository package so it is initialized before initializePackageContents
		// looks it up in the registry for supertypes, the timestamp type and the contributor type.
		RepositoryPackage.eINSTANCE.eClass();
		theAuthPackage.createPackageContents();
		theAuthPackage.initializePackageContents();
		// Freezing marks the finished metamodel as not to be changed.
		theAuthPackage.freeze();
		// Stored under eNS_URI whether the instance was new or reused, so later init calls and
		// registry lookups return this object.
		EPackage.Registry.INSTANCE.put(AuthPackage.eNS_URI, theAuthPackage);
		return theAuthPackage;
	}

	public EClass getJAuthToken() {
		return jAuthTokenEClass;
	}

	/**
	 * Index 0 is the first JAuthToken feature added in createPackageContents; indices 0 to 6 in
	 * these getters follow that creation order.
	 */
	public EAttribute getJAuthToken_PrincipalId() {
		return (EAttribute)jAuthTokenEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getJAuthToken_TokenId() {
		return (EAttribute)jAuthTokenEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getJAuthToken_Expiration() {
		return (EAttribute)jAuthTokenEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Index 3 holds the one reference JAuthToken has, so this getter casts to EReference while its
	 * neighbours cast to EAttribute; inserting a feature earlier in the create phase would shift
	 * the positions and break these casts.
	 */
	public EReference getJAuthToken_Contributor() {
		return (EReference)jAuthTokenEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getJAuthToken_Roles() {
		return (EAttribute)jAuthTokenEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getJAuthToken_VerificationId() {
		return (EAttribute)jAuthTokenEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * queriableExpiration at index 6 is the last JAuthToken feature, and of its two timestamps it
	 * is the only one given a queryableProperty annotation.
	 */
	public EAttribute getJAuthToken_QueriableExpiration() {
		return (EAttribute)jAuthTokenEClass.getEStructuralFeatures().get(6);
	}

	public EClass getJAuthTokenHandle() {
		return jAuthTokenHandleEClass;
	}

	public EClass getAppCreds() {
		return appCredsEClass;
	}

	/**
	 * AppCreds features run from index 0 (appUrl) to 10 (queriableExpiration), in the order
	 * createPackageContents adds them.
	 */
	public EAttribute getAppCreds_AppUrl() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAppCreds_AppId() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getAppCreds_PrincipalId() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getAppCreds_PrincipalContext() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getAppCreds_TokenScheme() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getAppCreds_AccessToken() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getAppCreds_TokenSecret() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getAppCreds_RefreshToken() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getAppCreds_VerificationToken() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * AppCreds has two timestamps, expiration at 9 and queriableExpiration at 10; only the latter
	 * is annotated as queryable.
	 */
	public EAttribute getAppCreds_Expiration() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getAppCreds_QueriableExpiration() {
		return (EAttribute)appCredsEClass.getEStructuralFeatures().get(10);
	}

	public EClass getAppCredsHandle() {
		return appCredsHandleEClass;
	}

	public AuthFactory getAuthFactory() {
		// Returns the factory passed to the constructor, cast to the auth factory type.
		return (AuthFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard so the body of createPackageContents runs once.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// The second argument of each create call is a feature ID. Features land in the class's
		// list in call order, so this block fixes the indices the getters use: for JAuthToken, IDs
		// 17 to 23 become positions 0 to 6, with the reference at position 3.
		jAuthTokenEClass = createEClass(JAUTH_TOKEN);
		createEAttribute(jAuthTokenEClass, 17);
		createEAttribute(jAuthTokenEClass, 18);
		createEAttribute(jAuthTokenEClass, 19);
		createEReference(jAuthTokenEClass, 20);
		createEAttribute(jAuthTokenEClass, 21);		
		createEAttribute(jAuthTokenEClass, 22);		
		createEAttribute(jAuthTokenEClass, 23);		
		
		// Handle classes get no features here; their only structure is the supertype added in
		// initializePackageContents.
		jAuthTokenHandleEClass = createEClass(JAUTH_TOKEN_HANDLE);

		// AppCreds takes eleven attributes and no references, with IDs 17 to 27 landing at
		// positions 0 to 10.
		appCredsEClass = createEClass(APP_CREDS);
		createEAttribute(appCredsEClass, 17);
		createEAttribute(appCredsEClass, 18);
		createEAttribute(appCredsEClass, 19);
		createEAttribute(appCredsEClass, 20);
		createEAttribute(appCredsEClass, 21);
		createEAttribute(appCredsEClass, 22);
		createEAttribute(appCredsEClass, 23);
		createEAttribute(appCredsEClass, 24);
		createEAttribute(appCredsEClass, 25);
		createEAttribute(appCredsEClass, 26);
		createEAttribute(appCredsEClass, 27);
		
		appCredsHandleEClass = createEClass(APP_CREDS_HANDLE);
	}

	/**
	 * Per-instance guard so a second call leaves names, types and annotations as they are and adds
	 * nothing twice.
	 */
	private boolean isInitialized = false;

	/**
	 * Must follow createPackageContents, since it dereferences the class fields and calls the
	 * feature getters that the create phase fills.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Relies on the repository package being registered, which init ensures by touching it
		// first; a null here would fail on the next line.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		// Each item class gets two supertypes, the repository's SimpleItem and its own handle
		// class, while each handle class extends SimpleItemHandle; so a JAuthToken is also a
		// JAuthTokenHandle.
		jAuthTokenEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jAuthTokenEClass.getESuperTypes().add(this.getJAuthTokenHandle());
		jAuthTokenHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		appCredsEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		appCredsEClass.getESuperTypes().add(this.getAppCredsHandle());
		appCredsHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());

		// Each initEAttribute gives a feature its name, type and 0..1 bounds, and marks it
		// unsettable so an unset value is told apart from one set to null. For JAuthToken, tokenId
		// and principalId are unique, roles alone is unordered, and the two expiration fields use
		// the repository timestamp type.
		initEClass(jAuthTokenEClass, JAuthToken.class, "JAuthToken", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getJAuthToken_PrincipalId(), ecorePackage.getEString(), "principalId", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJAuthToken_TokenId(), ecorePackage.getEString(), "tokenId", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJAuthToken_Expiration(), theRepositoryPackage.getTimestamp(), "expiration", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Contributor is a single-valued, non-containment reference typed by the repository's
		// contributor handle facade, with proxy resolution on.
		initEReference(getJAuthToken_Contributor(), theRepositoryPackage.getContributorHandleFacade(), null, "contributor", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJAuthToken_Roles(), ecorePackage.getEString(), "roles", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getJAuthToken_VerificationId(), ecorePackage.getEString(), "verificationId", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJAuthToken_QueriableExpiration(), theRepositoryPackage.getTimestamp(), "queriableExpiration", null, 0, 1, JAuthToken.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		
		initEClass(jAuthTokenHandleEClass, JAuthTokenHandle.class, "JAuthTokenHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(appCredsEClass, AppCreds.class, "AppCreds", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every AppCreds attribute is 0..1, unsettable and not unique; all are strings except the
		// two timestamp ones.
		initEAttribute(getAppCreds_AppUrl(), ecorePackage.getEString(), "appUrl", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_AppId(), ecorePackage.getEString(), "appId", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_PrincipalId(), ecorePackage.getEString(), "principalId", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_PrincipalContext(), ecorePackage.getEString(), "principalContext", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_TokenScheme(), ecorePackage.getEString(), "tokenScheme", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_AccessToken(), ecorePackage.getEString(), "accessToken", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_TokenSecret(), ecorePackage.getEString(), "tokenSecret", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_RefreshToken(), ecorePackage.getEString(), "refreshToken", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_VerificationToken(), ecorePackage.getEString(), "verificationToken", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_Expiration(), theRepositoryPackage.getTimestamp(), "expiration", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAppCreds_QueriableExpiration(), theRepositoryPackage.getTimestamp(), "queriableExpiration", null, 0, 1, AppCreds.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		
		
		initEClass(appCredsHandleEClass, AppCredsHandle.class, "AppCredsHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The annotation methods run last because they reach features through the getters, which
		// need the create phase done.
		createResource(eNS_URI);
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createTeamReferenceAnnotations();
	}

	/**
	 * Attaches package-wide metadata under the teamPackage source; the details array alternates
	 * keys and values, so its six strings give three entries.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";	
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal", 
			 "clientPackageSuffix", "model", 
			 "dbMapQueryablePropertiesOnly", "false", 
		   });
	}

	/**
	 * Each item class and its handle class carry the same class settings: persistable, having a
	 * handle, allowing state extensions and read policy INTERNAL.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation(jAuthTokenEClass, source, new String[] {
			"allowStateExtensions", "true",
			"dbPersistable", "true", 
			"hasHandle", "true",
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "INTERNAL"
		});
		addAnnotation(jAuthTokenHandleEClass, source, new String[] {
			"allowStateExtensions", "true",
			"dbPersistable", "true", 
			"hasHandle", "true",
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "INTERNAL"
		});
		// AppCreds and its handle declare an index named uniqueAppCreds, marked UNIQUE, over
		// appId, principalId and principalContext; JAuthToken declares no index and keeps DEFAULT
		// query visibility.
		addAnnotation(appCredsEClass, source, new String[] {
			"allowStateExtensions", "true",
			"dbPersistable", "true", 
			"hasHandle", "true",
			"indices", "uniqueAppCreds:UNIQUE {appId, principalId, principalContext}",
			"queryModelVisibility", "true",			
			"readAccessPolicy", "INTERNAL"
		});
		addAnnotation(appCredsHandleEClass, source, new String[] {
			"allowStateExtensions", "true",
			"dbPersistable", "true", 
			"hasHandle", "true",
			"indices", "uniqueAppCreds:UNIQUE {appId, principalId, principalContext}",
			"queryModelVisibility", "true",		
			"readAccessPolicy", "INTERNAL"
		});
	}

	/**
	 * Marks features as queryable. Features not listed here get no queryableProperty annotation:
	 * JAuthToken's expiration, roles and contributor, and AppCreds' expiration.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";	
		addAnnotation
		  (getJAuthToken_PrincipalId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		// tokenId is the only queryable property declared unique.
		addAnnotation
		  (getJAuthToken_TokenId(), 
		   source, 
		   new String[] {
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getJAuthToken_VerificationId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJAuthToken_QueriableExpiration(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_AppUrl(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_AppId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_PrincipalId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_PrincipalContext(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_TokenScheme(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_AccessToken(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_TokenSecret(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_RefreshToken(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_VerificationToken(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAppCreds_QueriableExpiration(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
	}

	/**
	 * Gives every attribute of both classes persistence settings: none belongs to the handle, none
	 * is an id, and all use the DEFAULT retrieval profile.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";	
		addAnnotation
		  (getJAuthToken_PrincipalId(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT"
		   });
		addAnnotation
		  (getJAuthToken_TokenId(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT"			
		   });
		addAnnotation
		  (getJAuthToken_Expiration(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT"
		   });		
		// roles alone is sized LARGE; every other attribute, the timestamp ones included, is
		// SMALL. A trailing comma in the array adds no entry.
		addAnnotation
		  (getJAuthToken_Roles(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getJAuthToken_VerificationId(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });		
		addAnnotation
		  (getJAuthToken_QueriableExpiration(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_AppUrl(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_AppId(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_PrincipalId(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_PrincipalContext(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });		
		addAnnotation
		  (getAppCreds_TokenScheme(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_AccessToken(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_TokenSecret(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_RefreshToken(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_VerificationToken(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_Expiration(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
		addAnnotation
		  (getAppCreds_QueriableExpiration(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL", 
			 "id", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
	}

	/**
	 * The contributor reference is the only reference in the package and gets its own metadata:
	 * not part of the handle, forceNonHandleType false, and the DEFAULT retrieval profile.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";		
		addAnnotation
		  (getJAuthToken_Contributor(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false", 
			 "minRetrievalProfile", "DEFAULT",
		   });
	}

}
