/*
 * Builds the Ecore metamodel for a test model of nested lists. A root NestedHelperLists object
 * contains an ordered list of Level1 objects. Each Level1 contains Level2 objects, each Level2
 * contains Level3 objects, and a Level3 carries one string name. init() is the entry point: it
 * reuses a registered instance or constructs one, then calls createPackageContents,
 * initializePackageContents and freeze in that order. The EClass fields stay null until
 * createPackageContents runs. The feature getters read index 0 of each class's feature list, so
 * they rely on that creation step. Annotations under five sources then attach persistence and
 * query settings as string key/value pairs.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level1;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level2;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level3;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperLists;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsFactory;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class NestedhelperlistsPackageImpl extends EPackageImpl implements NestedhelperlistsPackage { 
	/**
	 * Metaclass of the root type. It is assigned in createPackageContents, so callers must not use
	 * this or the other EClass fields before init has run.
	 */
	private EClass nestedHelperListsEClass = null;

	private EClass nestedHelperListsHandleEClass = null;

	private EClass level1EClass = null;

	private EClass level2EClass = null;

	private EClass level3EClass = null;

	private NestedhelperlistsPackageImpl() {
		// Passing the namespace URI to the EPackageImpl constructor registers this package in the
		// global registry under that URI. Both init branches later look it up there. Reading the
		// factory's eINSTANCE here also initializes the factory.
		super(eNS_URI, NestedhelperlistsFactory.eINSTANCE);
	}

	/**
	 * Set before the contents are built. A nested call to init during that work then returns the
	 * registered instance instead of starting a second build.
	 */
	private static boolean isInited = false;

	public static NestedhelperlistsPackage init() {
		if (isInited) return (NestedhelperlistsPackage)EPackage.Registry.INSTANCE.getEPackage(NestedhelperlistsPackage.eNS_URI);

		// An instance already registered under the URI is reused. Otherwise the private
		// constructor creates one, which registers itself.
		NestedhelperlistsPackageImpl theNestedhelperlistsPackage = (NestedhelperlistsPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof NestedhelperlistsPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new NestedhelperlistsPackageImpl());

		isInited = true;

		// Touching RepositoryPackage.eINSTANCE forces that package to initialize and register.
		// initializePackageContents later fetches it from the registry to obtain the Auditable,
		// AuditableHandle and Helper supertypes.
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theNestedhelperlistsPackage.createPackageContents();

		// Initialize created meta-data
		theNestedhelperlistsPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theNestedhelperlistsPackage.freeze();

		return theNestedhelperlistsPackage;
	}


	public EClass getNestedHelperLists() {
		return nestedHelperListsEClass;
	}

	public EReference getNestedHelperLists_Collection() {
		// Index 0 is the collection reference because createPackageContents adds exactly one
		// feature to this class. Adding a feature before it would shift the index.
		return (EReference)nestedHelperListsEClass.getEStructuralFeatures().get(0);
	}

	public EClass getNestedHelperListsHandle() {
		return nestedHelperListsHandleEClass;
	}

	public EClass getLevel1() {
		return level1EClass;
	}

	public EReference getLevel1_Collection() {
		return (EReference)level1EClass.getEStructuralFeatures().get(0);
	}

	public EClass getLevel2() {
		return level2EClass;
	}

	public EReference getLevel2_Collection() {
		return (EReference)level2EClass.getEStructuralFeatures().get(0);
	}

	public EClass getLevel3() {
		return level3EClass;
	}

	public EAttribute getLevel3_Name() {
		// Level3's only feature is name, created in createPackageContents, so it sits at index 0.
		return (EAttribute)level3EClass.getEStructuralFeatures().get(0);
	}

	public NestedhelperlistsFactory getNestedhelperlistsFactory() {
		return (NestedhelperlistsFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		// Guard that makes the method idempotent, so a second call does not create duplicate
		// classes.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		nestedHelperListsEClass = createEClass(NESTED_HELPER_LISTS);
		// Within each class, features are created in call order, and that order fixes the indexes
		// the getters above read.
		createEReference(nestedHelperListsEClass, NESTED_HELPER_LISTS__COLLECTION);

		nestedHelperListsHandleEClass = createEClass(NESTED_HELPER_LISTS_HANDLE);

		level1EClass = createEClass(LEVEL1);
		createEReference(level1EClass, LEVEL1__COLLECTION);

		level2EClass = createEClass(LEVEL2);
		createEReference(level2EClass, LEVEL2__COLLECTION);

		level3EClass = createEClass(LEVEL3);
		createEAttribute(level3EClass, LEVEL3__NAME);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		// Same run-once guard as in createPackageContents. Running twice would add the supertypes
		// and annotations again.
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		// Add supertypes to classes
		nestedHelperListsEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		// The root class has two supertypes, Auditable from the repository package and its own
		// handle class. The handle class in turn extends AuditableHandle.
		nestedHelperListsEClass.getESuperTypes().add(this.getNestedHelperListsHandle());
		nestedHelperListsHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		// Level1, Level2 and Level3 all extend the repository Helper class rather than Auditable.
		level1EClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		level2EClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		level3EClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		// Initialize classes and features; add operations and parameters
		initEClass(nestedHelperListsEClass, NestedHelperLists.class, "NestedHelperLists", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Bounds 0 and -1 mean zero to unbounded entries. Because the reference is composite, each
		// Level1 in the list is contained in, and owned by, its parent. Proxies are not resolved.
		// Because it is unsettable, an explicitly set empty list is distinct from an unset one.
		initEReference(getNestedHelperLists_Collection(), this.getLevel1(), null, "collection", null, 0, -1, NestedHelperLists.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(nestedHelperListsHandleEClass, NestedHelperListsHandle.class, "NestedHelperListsHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(level1EClass, Level1.class, "Level1", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getLevel1_Collection(), this.getLevel2(), null, "collection", null, 0, -1, Level1.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(level2EClass, Level2.class, "Level2", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Level2's collection holds Level3 objects, the deepest level, which has no collection of
		// its own.
		initEReference(getLevel2_Collection(), this.getLevel3(), null, "collection", null, 0, -1, Level2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(level3EClass, Level3.class, "Level3", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Level3.name is a single optional string (bounds 0 and 1). It is unsettable and is not
		// marked as an ID.
		initEAttribute(getLevel3_Name(), ecorePackage.getEString(), "name", null, 0, 1, Level3.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);

		// Create annotations
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createTeamReferenceAnnotations();
		createComAnnotations();
		createTeamAttributeAnnotations();
	}

	/**
	 * Initializes the <code>teamPackage</code> annotations.
	 */
	protected void createTeamPackageAnnotations() {
		// Each details array alternates keys and values. Here the pairs are attached to the
		// package itself.
		String source = "teamPackage";		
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

	/**
	 * Initializes the <code>teamClass</code> annotations.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";		
		// The same six key/value pairs are attached to each of the five classes, including the
		// handle class.
		addAnnotation
		  (nestedHelperListsEClass, 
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
		  (nestedHelperListsHandleEClass, 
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
		  (level1EClass, 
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
		  (level2EClass, 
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
		  (level3EClass, 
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

	/**
	 * Initializes the <code>teamReference</code> annotations.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";		
		// Only the three collection references get teamReference details. Level3 has no reference,
		// so its settings come from teamAttribute below.
		addAnnotation
		  (getNestedHelperLists_Collection(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getLevel1_Collection(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getLevel2_Collection(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
	}

	/**
	 * Initializes the <code>com.ibm.team.codegen.helperTypeMarker</code> annotations.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";		
		// Only the three Level classes, which also extend Helper, carry this source. The empty
		// details array records the source with no entries.
		addAnnotation
		  (level1EClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (level2EClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (level3EClass, 
		   source, 
		   new String[] {
		   });	
	}

	/**
	 * Initializes the <code>teamAttribute</code> annotations.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";		
		// Level3.name is the model's one attribute, so it is the only target for teamAttribute
		// details.
		addAnnotation
		  (getLevel3_Name(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
	}

}
