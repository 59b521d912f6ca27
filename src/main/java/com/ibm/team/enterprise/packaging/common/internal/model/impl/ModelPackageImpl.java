/*
 * Builds and registers at run time the EMF metadata for the packaging model: a Package type that
 * owns containers, containers that own resources, string-to-string property maps and a
 * container-type enum, plus handle and facade types. init() is the entry point. On later calls it
 * returns the registered instance. On the first call it makes or reuses an instance, forces the
 * work item and build packages to load, and runs createPackageContents() and then
 * initializePackageContents() before freezing and registering the package under its namespace URI.
 * The first step creates empty classifiers and features in a fixed order, and every feature getter
 * reads them back by list position. The second step fills in names, types, bounds and supertypes,
 * links to the repository, work item and build packages, and attaches the team persistence and
 * query annotations.
 */
package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.Container;
import com.ibm.team.enterprise.packaging.common.internal.model.ContainerType;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.PackageHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.Resource;
import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.enterprise.packaging.common.model.IResource;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds one EClass per model type plus the container-type EEnum. These fields start null and are
 * set only by createPackageContents(), so a getter used before that returns null or throws on the
 * null.
 */
public class ModelPackageImpl extends EPackageImpl implements ModelPackage {

	/**
	 * Package type: eight features, four attributes then four references, in the order the
	 * getPackage_* getters expect.
	 */
	private EClass packageEClass = null;

	/**
	 * Has no features of its own; initializePackageContents() gives it the repository
	 * AuditableHandle and the handle facade as supertypes.
	 */
	private EClass packageHandleEClass = null;

	private EClass packageHandleFacadeEClass = null;

	private EClass packageFacadeEClass = null;

	/**
	 * Container type: six attributes then three references, read back by the getContainer_*
	 * getters at positions 0 to 8.
	 */
	private EClass containerEClass = null;

	private EClass containerFacadeEClass = null;

	/**
	 * Resource type: twelve attributes then four references, at positions 0 to 15.
	 */
	private EClass resourceEClass = null;

	private EClass resourceFacadeEClass = null;

	/**
	 * Map entry type with a key and a value attribute, used as the element type of both properties
	 * lists.
	 */
	private EClass stringToStringMapEntryEClass = null;

	/**
	 * Enum that is created empty and receives its four literals in initializePackageContents().
	 */
	private EEnum containerTypeEEnum = null;

	/**
	 * Private, so instances come only through init(). It passes the namespace URI, which init()
	 * also uses as the registry key, and the factory singleton that getModelFactory() later casts
	 * back.
	 */
	private ModelPackageImpl() {
		super("com.ibm.team.enterprise.packaging", ModelFactory.eINSTANCE);
	}

	/**
	 * Static guard shared by all callers: once it is true, init() skips building and just asks the
	 * global registry, so no second package is built. It is set before the contents are built, so
	 * a call made while building is under way takes the registry path instead of starting over.
	 */
	private static boolean isInited = false;

	public static ModelPackage init() {
		// Later calls answer from the registry, which holds the instance put there at the end of
		// the first call.
		if (isInited)
			return (ModelPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.packaging");

		// A registry get returns whatever is stored under the URI, and that may be a descriptor
		// rather than a package. Only an existing ModelPackageImpl is reused; anything else leads
		// to a new instance that later replaces the entry.
		ModelPackageImpl theModelPackage = (ModelPackageImpl) (EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.packaging") instanceof ModelPackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.enterprise.packaging")
				: new ModelPackageImpl());

		isInited = true;

		// Touching eClass() on the work item and build package singletons makes those packages
		// initialize and register themselves. initializePackageContents() depends on this, because
		// it fetches them from the registry by namespace URI to use as supertypes and reference
		// targets.
		com.ibm.team.workitem.common.internal.model.ModelPackage.eINSTANCE.eClass();

		BuildPackage.eINSTANCE.eClass();

		// Must run before the next call, because every feature getter used there reads by list
		// index from the features created here.
		theModelPackage.createPackageContents();

		theModelPackage.initializePackageContents();

		// Freezing marks the package as complete so EMF may cache its derived metadata; no further
		// structural edits are expected after this.
		theModelPackage.freeze();

		// Registered last, replacing any descriptor stored under the same URI, so later lookups
		// and later init() calls get this built instance.
		EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.packaging", theModelPackage);
		return theModelPackage;
	}

	@Override
	public EClass getPackage() {
		return packageEClass;
	}

	/**
	 * Each feature getter returns the entry at a fixed position in the class's own feature list.
	 * Position 0 here is the first attribute created for Package, not the feature ID 21 passed
	 * when creating it. Changing the creation order without changing these indices would return
	 * the wrong feature or fail the cast.
	 */
	@Override
	public EAttribute getPackage_Label() {
		return (EAttribute) packageEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getPackage_Timestamp() {
		return (EAttribute) packageEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getPackage_MarkedForDeletion() {
		return (EAttribute) packageEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getPackage_Location() {
		return (EAttribute) packageEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Index 4 is the first reference, since the four attributes sit at 0 to 3; the cast to
	 * EReference holds only while that split is kept.
	 */
	@Override
	public EReference getPackage_Containers() {
		return (EReference) packageEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EReference getPackage_SummaryWorkItem() {
		return (EReference) packageEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EReference getPackage_BuildResult() {
		return (EReference) packageEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getPackage_BuildDefinition() {
		return (EReference) packageEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EClass getPackageHandle() {
		return packageHandleEClass;
	}

	@Override
	public EClass getPackageHandleFacade() {
		return packageHandleFacadeEClass;
	}

	@Override
	public EClass getPackageFacade() {
		return packageFacadeEClass;
	}

	@Override
	public EClass getContainer() {
		return containerEClass;
	}

	/**
	 * Container positions are the creation IDs 1 to 9 shifted down by one, for example name
	 * created with ID 1 sits at index 0 and resources created with ID 9 sits at index 8.
	 */
	@Override
	public EAttribute getContainer_Name() {
		return (EAttribute) containerEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getContainer_Type() {
		return (EAttribute) containerEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getContainer_ChangeType() {
		return (EAttribute) containerEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getContainer_Missing() {
		return (EAttribute) containerEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getContainer_RootDir() {
		return (EAttribute) containerEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getContainer_DeployType() {
		return (EAttribute) containerEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Index 6 is the first of the three Container references, after the six attributes at 0 to 5.
	 */
	@Override
	public EReference getContainer_Properties() {
		return (EReference) containerEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getContainer_Workitem() {
		return (EReference) containerEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EReference getContainer_Resources() {
		return (EReference) containerEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EClass getContainerFacade() {
		return containerFacadeEClass;
	}

	@Override
	public EClass getResource() {
		return resourceEClass;
	}

	/**
	 * For Resource, the size attribute is created with ID 7 as the seventh creation call, so this
	 * getter family reads it at index 6. The same shift by one holds for all sixteen Resource
	 * features.
	 */
	@Override
	public EAttribute getResource_Name() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getResource_Type() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getResource_CreationTimestamp() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getResource_LastModifiedTimestamp() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getResource_IbmiType() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getResource_IbmiAttribute() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getResource_Size() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getResource_Tag() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getResource_PackageName() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EAttribute getResource_Missing() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EAttribute getResource_DeployType() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(10);
	}

	@Override
	public EAttribute getResource_VersionId() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * The first Resource reference follows the twelve attributes, so adding an attribute means
	 * shifting this index and the three after it.
	 */
	@Override
	public EReference getResource_Properties() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(12);
	}

	@Override
	public EReference getResource_Workitem() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(13);
	}

	@Override
	public EReference getResource_PackageDefinition() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(14);
	}

	@Override
	public EReference getResource_PackageResult() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(15);
	}

	@Override
	public EClass getResourceFacade() {
		return resourceFacadeEClass;
	}

	@Override
	public EClass getStringToStringMapEntry() {
		return stringToStringMapEntryEClass;
	}

	/**
	 * Key and value sit at positions 0 and 1, from creation IDs 1 and 2.
	 */
	@Override
	public EAttribute getStringToStringMapEntry_Key() {
		return (EAttribute) stringToStringMapEntryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getStringToStringMapEntry_Value() {
		return (EAttribute) stringToStringMapEntryEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EEnum getContainerType() {
		return containerTypeEEnum;
	}

	/**
	 * Casts the factory that the constructor passed to the superclass; this holds as long as no
	 * other factory is set on this package.
	 */
	@Override
	public ModelFactory getModelFactory() {
		return (ModelFactory) getEFactoryInstance();
	}

	/**
	 * Instance guard, so a repeat call does not create a second set of classifiers and features
	 * alongside the first.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Classifier IDs 0 to 9 follow creation order. The numbers passed to createEAttribute and
		// createEReference become feature IDs: for Package they run 21 to 28, while the list
		// positions read by the getters run 0 to 7.
		packageEClass = createEClass(0);
		createEAttribute(packageEClass, 21);
		createEAttribute(packageEClass, 22);
		createEAttribute(packageEClass, 23);
		createEAttribute(packageEClass, 24);
		createEReference(packageEClass, 25);
		createEReference(packageEClass, 26);
		createEReference(packageEClass, 27);
		createEReference(packageEClass, 28);

		// The handle and facade classes get no features of their own.
		packageHandleEClass = createEClass(1);

		packageHandleFacadeEClass = createEClass(2);

		packageFacadeEClass = createEClass(3);

		// Container feature IDs start at 1, and the order here fixes the positions that the
		// getters map from ID n to index n-1.
		containerEClass = createEClass(4);
		createEAttribute(containerEClass, 1);
		createEAttribute(containerEClass, 2);
		createEAttribute(containerEClass, 3);
		createEAttribute(containerEClass, 4);
		createEAttribute(containerEClass, 5);
		createEAttribute(containerEClass, 6);
		createEReference(containerEClass, 7);
		createEReference(containerEClass, 8);
		createEReference(containerEClass, 9);

		containerFacadeEClass = createEClass(5);

		// Creation order fixes all sixteen positions, so a new feature must be inserted here in
		// step with the getter indices.
		resourceEClass = createEClass(6);
		createEAttribute(resourceEClass, 1);
		createEAttribute(resourceEClass, 2);
		createEAttribute(resourceEClass, 3);
		createEAttribute(resourceEClass, 4);
		createEAttribute(resourceEClass, 5);
		createEAttribute(resourceEClass, 6);
		createEAttribute(resourceEClass, 7);
		createEAttribute(resourceEClass, 8);
		createEAttribute(resourceEClass, 9);
		createEAttribute(resourceEClass, 10);
		createEAttribute(resourceEClass, 11);
		createEAttribute(resourceEClass, 12);
		createEReference(resourceEClass, 13);
		createEReference(resourceEClass, 14);
		createEReference(resourceEClass, 15);
		createEReference(resourceEClass, 16);

		resourceFacadeEClass = createEClass(7);

		// Key first, then value; this order fixes positions 0 and 1 for the key and value getters.
		stringToStringMapEntryEClass = createEClass(8);
		createEAttribute(stringToStringMapEntryEClass, 1);
		createEAttribute(stringToStringMapEntryEClass, 2);

		// Last classifier, ID 9; its literals are added during initialization.
		containerTypeEEnum = createEEnum(9);
	}

	/**
	 * Guards against a second run, which would add supertypes, enum literals and annotations a
	 * second time.
	 */
	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// The namespace URI set here matches the registry key used by init() and the resource
		// created at the end of this method.
		setName("model");
		setNsPrefix("packaging");
		setNsURI("com.ibm.team.enterprise.packaging");

		// Other packages are fetched from the global registry by namespace URI. The work item and
		// build ones were loaded by init() beforehand, and a null result here would fail at its
		// first use below.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");
		com.ibm.team.workitem.common.internal.model.ModelPackage workItemModelPackage = (com.ibm.team.workitem.common.internal.model.ModelPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.workitem");
		BuildPackage theBuildPackage = (BuildPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.build");

		// Supertypes keep the order they are added in: Package inherits from Auditable first, then
		// its own handle and facade types, so it can be used wherever a handle or facade is
		// expected.
		packageEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		packageEClass.getESuperTypes().add(getPackageHandle());
		packageEClass.getESuperTypes().add(getPackageFacade());
		packageHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		packageHandleEClass.getESuperTypes().add(getPackageHandleFacade());
		// Container, resource and map entry all extend the repository Helper type; the same three
		// later get the helper-type marker annotation.
		containerEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		containerEClass.getESuperTypes().add(getContainerFacade());
		resourceEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		resourceEClass.getESuperTypes().add(getResourceFacade());
		stringToStringMapEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		// Package is a concrete class whose instance class is the Package interface.
		initEClass(packageEClass, com.ibm.team.enterprise.packaging.common.internal.model.Package.class, "Package",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each initEAttribute call gives the type, name, default literal, lower and upper bound,
		// owning class and flags. Every attribute in this method is single-valued (0..1) and
		// unsettable, so an unset value is kept apart from a set default.
		initEAttribute(getPackage_Label(), ecorePackage.getEString(), "label", null, 0, 1,
				com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPackage_Timestamp(), ecorePackage.getELong(), "timestamp", null, 0, 1,
				com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The only Package attribute with a default literal, so it reads as false until set.
		initEAttribute(getPackage_MarkedForDeletion(), ecorePackage.getEBoolean(), "markedForDeletion", "false", 0, 1,
				com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPackage_Location(), ecorePackage.getEString(), "location", null, 0, 1,
				com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// An upper bound of -1 means many. Composite means each container belongs to one package
		// at a time as a contained child, so proxy resolution is turned off. This list is the only
		// unordered one in the model.
		initEReference(getPackage_Containers(), getContainerFacade(), null, "containers", null, 0, -1,
				com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// A non-composite reference to a work item handle facade from another package; it resolves
		// proxies when accessed because the target lives outside this package.
		initEReference(getPackage_SummaryWorkItem(), workItemModelPackage.getWorkItemHandleFacade(), null,
				"summaryWorkItem", null, 0, 1,
				com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// A lower bound of 1 makes build result and build definition required, unlike the optional
		// summary work item.
		initEReference(getPackage_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult",
				null, 1, 1, com.ibm.team.enterprise.packaging.common.internal.model.Package.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getPackage_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null,
				"buildDefinition", null, 1, 1, com.ibm.team.enterprise.packaging.common.internal.model.Package.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(packageHandleEClass, PackageHandle.class, "PackageHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		// The facade classes are abstract interfaces backed by the public IPackageHandle and
		// IPackage types, with the instance-class flag off.
		initEClass(packageHandleFacadeEClass, IPackageHandle.class, "PackageHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(packageFacadeEClass, IPackage.class, "PackageFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(containerEClass, Container.class, "Container", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContainer_Name(), ecorePackage.getEString(), "name", null, 0, 1, Container.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The enum-typed attribute is declared with an empty default literal.
		initEAttribute(getContainer_Type(), this.getContainerType(), "type", "", 0, 1, Container.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContainer_ChangeType(), ecorePackage.getEString(), "changeType", null, 0, 1, Container.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContainer_Missing(), ecorePackage.getEBoolean(), "missing", null, 0, 1, Container.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContainer_RootDir(), ecorePackage.getEString(), "rootDir", null, 0, 1, Container.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContainer_DeployType(), ecorePackage.getEString(), "deployType", null, 0, 1, Container.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Properties is a containment list of map entries, so together with the Map.Entry instance
		// class below it behaves as a string-to-string map.
		initEReference(getContainer_Properties(), getStringToStringMapEntry(), null, "properties", null, 0, -1,
				Container.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getContainer_Workitem(), workItemModelPackage.getWorkItemHandleFacade(), null, "workitem", null,
				0, 1, Container.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Resources are contained by their container; unlike the package's containers list, this
		// list is ordered.
		initEReference(getContainer_Resources(), getResourceFacade(), null, "resources", null, 0, -1, Container.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(containerFacadeEClass, IContainer.class, "ContainerFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(resourceEClass, Resource.class, "Resource", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getResource_Name(), ecorePackage.getEString(), "name", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Type(), ecorePackage.getEString(), "type", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Both timestamps on Resource are strings, unlike the Package timestamp, which is a long.
		initEAttribute(getResource_CreationTimestamp(), ecorePackage.getEString(), "creationTimestamp", null, 0, 1,
				Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_LastModifiedTimestamp(), ecorePackage.getEString(), "lastModifiedTimestamp", null, 0,
				1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_IbmiType(), ecorePackage.getEString(), "ibmiType", null, 0, 1, Resource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_IbmiAttribute(), ecorePackage.getEString(), "ibmiAttribute", null, 0, 1,
				Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Size(), ecorePackage.getEInt(), "size", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Tag(), ecorePackage.getEString(), "tag", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_PackageName(), ecorePackage.getEString(), "packageName", null, 0, 1, Resource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Missing(), ecorePackage.getEString(), "missing", null, 0, 1, Resource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_DeployType(), ecorePackage.getEString(), "deployType", null, 0, 1, Resource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_VersionId(), ecorePackage.getEString(), "versionId", null, 0, 1, Resource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getResource_Properties(), getStringToStringMapEntry(), null, "properties", null, 0, -1,
				Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getResource_Workitem(), workItemModelPackage.getWorkItemHandleFacade(), null, "workitem", null,
				0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Resource also carries required links to a build definition and a build result, here
		// named package definition and package result.
		initEReference(getResource_PackageDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null,
				"packageDefinition", null, 1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getResource_PackageResult(), theBuildPackage.getBuildResultHandleFacade(), null,
				"packageResult", null, 1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(resourceFacadeEClass, IResource.class, "ResourceFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		// Using Map.Entry as the instance class, with key and value features, is the EMF pattern
		// that lets the properties lists be read as maps keyed by the key attribute.
		initEClass(stringToStringMapEntryEClass, Map.Entry.class, "StringToStringMapEntry", !IS_ABSTRACT, !IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringToStringMapEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStringToStringMapEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1,
				Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		// Literals keep this order in the enum's list: PDS, library, directory, sequential. Their
		// names and values come from ContainerType.
		initEEnum(containerTypeEEnum, ContainerType.class, "ContainerType");
		addEEnumLiteral(containerTypeEEnum, ContainerType.CONTAINER_TYPE_PDS_LITERAL);
		addEEnumLiteral(containerTypeEEnum, ContainerType.CONTAINER_TYPE_IBMI_LIBRARY_LITERAL);
		addEEnumLiteral(containerTypeEEnum, ContainerType.CONTAINER_TYPE_DIRECTORY_LITERAL);
		addEEnumLiteral(containerTypeEEnum, ContainerType.CONTAINER_TYPE_SEQUENTIAL_LITERAL);

		// Places the package in a resource under its namespace URI, so references to its
		// classifiers can be saved and resolved by URI.
		createResource("com.ibm.team.enterprise.packaging");

		// Annotations come last, after every feature exists and is initialized, because they
		// attach to the objects returned by the getters.
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createComAnnotations();
	}

	/**
	 * A package-level annotation; the string array alternates keys and values, here three pairs.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation(this, source, new String[] { "clientBasePackage",
				"com.ibm.team.enterprise.packaging.common.internal", "dbMapQueryablePropertiesOnly", "true",
				"queryModelPackage", "com.ibm.team.enterprise.packaging.common.model.query" });
	}

	/**
	 * The four concrete types Package, PackageHandle, Container and Resource get the same six team
	 * class details. Each facade gets only the name of the class it stands for, and the map entry
	 * type gets no team class annotation.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation(
				packageEClass,
				source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
		addAnnotation(
				packageHandleEClass,
				source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
		addAnnotation(packageHandleFacadeEClass, source, new String[] { "facadeForClass", "PackageHandle" });
		addAnnotation(packageFacadeEClass, source, new String[] { "facadeForClass", "Package" });
		addAnnotation(
				containerEClass,
				source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
		addAnnotation(containerFacadeEClass, source, new String[] { "facadeForClass", "Container" });
		addAnnotation(
				resourceEClass,
				source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
		addAnnotation(resourceFacadeEClass, source, new String[] { "facadeForClass", "Resource" });
	}

	/**
	 * Marks features and the Container and Resource classes as queryable, with the same two
	 * details each. Package location, summary work item, the container work item and both
	 * properties lists get no entry here.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		addAnnotation(getPackage_Label(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getPackage_Timestamp(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getPackage_MarkedForDeletion(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getPackage_Containers(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getPackage_BuildResult(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getPackage_BuildDefinition(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(containerEClass, source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_Type(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_ChangeType(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_Missing(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_RootDir(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_DeployType(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getContainer_Resources(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(resourceEClass, source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_Type(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_CreationTimestamp(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_LastModifiedTimestamp(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getResource_IbmiType(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_IbmiAttribute(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_Size(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_Tag(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_PackageName(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_Missing(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_DeployType(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_VersionId(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_Workitem(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getResource_PackageDefinition(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getResource_PackageResult(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
	}

	/**
	 * Gives every listed feature the same four team attribute details, including a medium database
	 * string size even for non-string features. Package location, the container work item and both
	 * properties lists are left out.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		addAnnotation(getPackage_Label(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPackage_Timestamp(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPackage_MarkedForDeletion(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPackage_Containers(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPackage_SummaryWorkItem(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPackage_BuildResult(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPackage_BuildDefinition(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_Type(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_ChangeType(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_Missing(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_RootDir(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_DeployType(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContainer_Resources(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_Type(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_CreationTimestamp(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_LastModifiedTimestamp(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_IbmiType(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_IbmiAttribute(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_Size(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_Tag(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_PackageName(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_Missing(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_DeployType(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_VersionId(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_Workitem(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_PackageDefinition(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResource_PackageResult(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
	}

	/**
	 * An empty-detail marker placed on exactly the three types that extend Helper.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";
		addAnnotation(containerEClass, source, new String[] {});
		addAnnotation(resourceEClass, source, new String[] {});
		addAnnotation(stringToStringMapEntryEClass, source, new String[] {});
	}

}
