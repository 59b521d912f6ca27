/*
 * Builds the EMF metadata for a small test model: the classes TwoHelperInstances and
 * TwoHelperInstancesHandle, plus two containment references on the first. init() obtains one
 * package instance and then runs three steps in order. createPackageContents makes the bare
 * classes and features. initializePackageContents names them, links supertypes from the repository
 * package, types the references and attaches annotations. freeze comes last, and boolean guards
 * keep each step from running twice on an instance.
 */
package com.ibm.team.repository.internal.tests.twohelperinstances.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstances;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstancesHandle;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesFactory;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class TwohelperinstancesPackageImpl extends EPackageImpl implements TwohelperinstancesPackage {
	/**
	 * Null until createPackageContents runs, so the getters below depend on that step.
	 */
	private EClass twoHelperInstancesEClass = null;

	private EClass twoHelperInstancesHandleEClass = null;

	/**
	 * Private so instances come only through init(); this URI is the key init() looks up in the
	 * package registry.
	 */
	private TwohelperinstancesPackageImpl() {
		super("com.ibm.team.repository.tests.twohelperinstances", TwohelperinstancesFactory.eINSTANCE);
	}

	/**
	 * Static guard: once set, init() returns whatever the registry holds under the URI instead of
	 * building again.
	 */
	private static boolean isInited = false;

	public static TwohelperinstancesPackage init() {
		if (isInited) return (TwohelperinstancesPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.tests.twohelperinstances");

		// Reuses a package already registered under the URI if it is of this class; otherwise
		// constructs a new one.
		TwohelperinstancesPackageImpl theTwohelperinstancesPackage = (TwohelperinstancesPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.twohelperinstances") instanceof TwohelperinstancesPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.twohelperinstances") : new TwohelperinstancesPackageImpl());

		// Set before the contents are built, so a nested call to init() during the steps below
		// returns early instead of recursing.
		isInited = true;

		// Makes the repository package initialise first, because initializePackageContents fetches
		// it from the registry for supertypes and reference types.
		RepositoryPackage.eINSTANCE.eClass();

		theTwohelperinstancesPackage.createPackageContents();

		theTwohelperinstancesPackage.initializePackageContents();

		theTwohelperinstancesPackage.freeze();

		return theTwohelperinstancesPackage;
	}

	public EClass getTwoHelperInstances() {
		return twoHelperInstancesEClass;
	}

	public EReference getTwoHelperInstances_Contents() {
		// Position 0 in the class's own feature list is the first reference created in
		// createPackageContents, so this getter relies on that creation order.
		return (EReference)twoHelperInstancesEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTwoHelperInstances_MoreContents() {
		return (EReference)twoHelperInstancesEClass.getEStructuralFeatures().get(1);
	}

	public EClass getTwoHelperInstancesHandle() {
		return twoHelperInstancesHandleEClass;
	}

	public TwohelperinstancesFactory getTwohelperinstancesFactory() {
		return (TwohelperinstancesFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Classifier IDs 0 and 1 are the values TwohelperinstancesSwitch matches on. The
		// references get feature IDs 20 and 21, but the getters reach them by list position 0 and
		// 1.
		twoHelperInstancesEClass = createEClass(0);
		createEReference(twoHelperInstancesEClass, 20);
		createEReference(twoHelperInstancesEClass, 21);

		twoHelperInstancesHandleEClass = createEClass(1);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("twohelperinstances");
		setNsPrefix("twohelperinstances");
		setNsURI("com.ibm.team.repository.tests.twohelperinstances");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		twoHelperInstancesEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		// Auditable goes in before the handle, making it the first supertype, which is the only
		// one the switch follows for classes outside this package.
		twoHelperInstancesEClass.getESuperTypes().add(getTwoHelperInstancesHandle());
		twoHelperInstancesHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());

		// Initialize classes and features; add operations and parameters
		initEClass(twoHelperInstancesEClass, TwoHelperInstances.class, "TwoHelperInstances", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Both references are typed by ContentFacade, hold at most one value, are containment,
		// unsettable and do not resolve proxies; they differ only in name.
		initEReference(getTwoHelperInstances_Contents(), theRepositoryPackage.getContentFacade(), null, "contents", null, 0, 1, TwoHelperInstances.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTwoHelperInstances_MoreContents(), theRepositoryPackage.getContentFacade(), null, "moreContents", null, 0, 1, TwoHelperInstances.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(twoHelperInstancesHandleEClass, TwoHelperInstancesHandle.class, "TwoHelperInstancesHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("com.ibm.team.repository.tests.twohelperinstances");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
	}

	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";				
		// The string array is read as alternating keys and values.
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
			 "dbMapQueryablePropertiesOnly", "false",
			 "readAccessPolicy", "PUBLIC",
			 "version", "0.22"			 
		   });
	}

	protected void createTeamClassAnnotations() {
		String source = "teamClass";			
		// Both classes receive identical "teamClass" details.
		addAnnotation
		  (twoHelperInstancesEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"			 
		   });			
		addAnnotation
		  (twoHelperInstancesHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"			 
		   });		
	}

	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";			
		// The getters used here read the feature list, so createPackageContents must have run
		// first.
		addAnnotation
		  (getTwoHelperInstances_Contents(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"			 
		   });		
		addAnnotation
		  (getTwoHelperInstances_MoreContents(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"			 
		   });
	}

} //TwohelperinstancesPackageImpl
